package com.syrorio.jbroker.util;

/**
 * A server-administration command. handleCommand returns 0 on success, 1 for a usage error and
 * 2 when the operation failed.
 */
public abstract class CommandHandler {

    protected String _name;
    protected String _description;
    protected String _usage;

    protected CommandHandler(String name, String description, String usage) {
        _name = name;
        _description = description;
        _usage = usage;
    }

    public String getUsage() {
        return _usage;
    }

    public abstract int handleCommand(String[] args) throws Exception;
}
