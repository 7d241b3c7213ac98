package com.syrorio.jbroker.util;

/**
 * The definition of one command-line option: its name, whether it is required, how many values
 * it takes, and an optional second spelling.
 */
public class CommandArg {

    String  _name;
    String  _alias;
    boolean _required;
    int     _minValues;
    int     _maxValues;
    boolean _appendable;

    public CommandArg(String name, boolean required, int minValues, int maxValues) {
        _name = name;
        _required = required;
        _minValues = minValues;
        _maxValues = maxValues;
    }

    public void setAlias(String alias) {
        _alias = alias;
    }

    boolean matches(String name) {
        return name.equals(_name) || name.equals(_alias);
    }
}
