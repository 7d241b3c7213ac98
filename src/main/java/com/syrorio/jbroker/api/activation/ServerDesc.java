/*
 * Holds one server's launch settings in plain mutable fields, built either from explicit values or
 * from a Properties object, and prints them as aligned text. List values read from properties are
 * split on spaces and tabs. A missing key leaves its field null, and print shows a null as an
 * empty value.
 */
package com.syrorio.jbroker.api.activation;

import com.syrorio.jbroker.util.StringUtil;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Properties;

/**
 * The descriptor of a server: its alias, main class, class path, arguments, VM flags and log
 * directory. In a properties file the keys are alias, main, classpath, args, vmflags and logdir,
 * the lists separated by blanks.
 */
public class ServerDesc implements Serializable {

    /**
     * The alias has no setter, so it stays fixed once built; the activation calls look servers up
     * by it.
     */
    private String   _alias;
    private String   _className;
    private String[] _classPath;
    private String[] _args;
    private String[] _vmFlags;
    private String   _logDir;

    /**
     * The arrays are stored by reference as given, so a caller that later changes one also changes
     * this descriptor.
     */
    public ServerDesc(String className, String alias, String[] classPath, String[] args,
                      String[] vmFlags, String logDir) {
        _className = className;
        _alias = alias;
        _classPath = classPath;
        _args = args;
        _vmFlags = vmFlags;
        _logDir = logDir;
    }

    /**
     * The properties order differs from the constructor's: "main" is passed first as className,
     * then "alias".
     */
    public ServerDesc(Properties props) {
        this(props.getProperty("main"), props.getProperty("alias"), list(props, "classpath"),
             list(props, "args"), list(props, "vmflags"), props.getProperty("logdir"));
    }

    /**
     * An absent key gives null, not an empty array, so getters and print must cope with null
     * lists.
     */
    private static String[] list(Properties props, String key) {
        String value = props.getProperty(key);
        return value == null ? null : StringUtil.tokens(value, " \t");
    }

    public String getAlias() { return _alias; }
    public String getClassName() { return _className; }
    /**
     * The getters return the stored arrays themselves, so a change made through them alters this
     * descriptor.
     */
    public String[] getClassPath() { return _classPath; }
    public String[] getArgs() { return _args; }
    public String[] getVmFlags() { return _vmFlags; }
    public String getLogDir() { return _logDir; }

    public void setClassName(String className) { _className = className; }
    public void setClassPath(String[] classPath) { _classPath = classPath; }
    public void setArgs(String[] args) { _args = args; }
    public void setVmFlags(String[] vmFlags) { _vmFlags = vmFlags; }
    public void setLogDir(String logDir) { _logDir = logDir; }

    /**
     * The labels are padded to equal width so that every value starts in the same column.
     */
    public void print(PrintWriter out) {
        out.println("alias:     " + _alias);
        out.println("main:      " + _className);
        out.println("classpath: " + join(_classPath));
        out.println("args:      " + join(_args));
        out.println("vmflags:   " + join(_vmFlags));
        out.println("logdir:    " + (_logDir == null ? "" : _logDir));
    }

    /**
     * A null list prints as an empty string; otherwise the entries are joined by single spaces,
     * e.g. {"a.jar","b.jar"} gives "a.jar b.jar".
     */
    private static String join(String[] list) {
        return list == null ? "" : String.join(" ", list);
    }
}
