package com.syrorio.jbroker.util;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses a command line against a table of CommandArgs. Options are looked up by exact name or
 * alias and stored under their name; an option takes the following tokens as values up to its
 * maximum, and a prefixed token that is not an option is taken as a value while the option still
 * takes one. With an error stream each error is reported on it; with null, parse is silent, so
 * that several command lines can be tried in turn on the same arguments.
 */
public class CommandLine {

    private String      _toolName;
    private CommandArg[] _defs;
    private String      _usage;
    private String      _prefix;
    private boolean     _allowTrailing;
    private Hashtable   _args = new Hashtable();
    private String[]    _trailing = new String[0];

    public CommandLine(String toolName, CommandArg[] defs, String usage, String prefix, boolean allowTrailing) {
        _toolName = toolName;
        _defs = defs;
        _usage = usage;
        _prefix = prefix;
        _allowTrailing = allowTrailing;
    }

    public void markAppendable(String name) {
        getArgDef(name)._appendable = true;
    }

    public CommandArg getArgDef(String name) {
        for (int i = 0; i < _defs.length; i++) {
            if (_defs[i]._name.equals(name)) return _defs[i];
        }
        return null;
    }

    private CommandArg findDef(String token) {
        if (!token.startsWith(_prefix)) return null;
        String name = token.substring(_prefix.length());
        for (int i = 0; i < _defs.length; i++) {
            if (_defs[i].matches(name)) return _defs[i];
        }
        return null;
    }

    /**
     * Returns false on an unknown option, a repeated option that is not appendable, a wrong
     * number of values, a missing required option, or trailing arguments where none are allowed;
     * also, with no message, on a given help option, so that the tool prints its usage text.
     */
    public boolean parse(String[] args, PrintStream err) {
        Hashtable parsed = new Hashtable();
        Vector trailing = new Vector();
        int i = 0;
        while (i < args.length) {
            String token = args[i];
            CommandArg def = findDef(token);
            if (def == null) {
                if (token.startsWith(_prefix) && token.length() > _prefix.length()) {
                    return fail(err, args, i, "unknown option " + token);
                }
                if (!_allowTrailing) {
                    return fail(err, args, i, "unexpected argument " + token);
                }
                trailing.addElement(token);
                i++;
                continue;
            }
            if (def._name.equals("help")) return false;
            Vector values = new Vector();
            int start = i++;
            while (i < args.length && values.size() < def._maxValues
                   && (findDef(args[i]) == null)) {
                values.addElement(args[i++]);
            }
            if (values.size() < def._minValues) {
                return fail(err, args, start, token + " needs " + def._minValues + " value(s)");
            }
            String[] old = (String[]) parsed.get(def._name);
            if (old != null && !def._appendable) {
                return fail(err, args, start, token + " may be given only once");
            }
            String[] value = new String[(old == null ? 0 : old.length) + values.size()];
            if (old != null) System.arraycopy(old, 0, value, 0, old.length);
            for (int j = 0; j < values.size(); j++) {
                value[value.length - values.size() + j] = (String) values.elementAt(j);
            }
            parsed.put(def._name, value);
        }
        for (int j = 0; j < _defs.length; j++) {
            if (_defs[j]._required && parsed.get(_defs[j]._name) == null) {
                return fail(err, args, -1, _prefix + _defs[j]._name + " is required");
            }
        }
        _args = parsed;
        _trailing = new String[trailing.size()];
        trailing.copyInto(_trailing);
        return true;
    }

    private boolean fail(PrintStream err, String[] args, int position, String message) {
        if (err != null) reportError(err, args, position, message);
        return false;
    }

    public String[] getArg(String name) {
        return (String[]) _args.get(name);
    }

    public String getArgAsString(String name) {
        String[] value = getArg(name);
        return (value == null || value.length == 0) ? null : value[0];
    }

    public Hashtable getArgs() {
        return _args;
    }

    public String[] getTralingArguments() {
        return _trailing;
    }

    /**
     * Returns the index in args of the first of the two named options that is present.
     */
    public int getPosition(String[] args, String name1, String name2) {
        for (int i = 0; i < args.length; i++) {
            CommandArg def = findDef(args[i]);
            if (def != null && (def._name.equals(name1) || def._name.equals(name2))) return i;
        }
        return -1;
    }

    public void reportError(PrintStream out, String[] args, int position, String message) {
        if (position >= 0 && position < args.length) {
            out.println(_toolName + ": " + message + " (at argument " + (position + 1) + ", \"" + args[position] + "\")");
        } else {
            out.println(_toolName + ": " + message);
        }
    }
}
