package com.syrorio.jbroker.tools.javac;

import java.io.File;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles generated Java files with the JDK's compiler. The options are a tool's parsed command
 * line: classpath, d, g and nowarn are passed on; the tool's own class path is always on the
 * compile class path, so that generated code finds the ORB API.
 */
public class Compiler {

    public boolean compile(Hashtable options, Vector files) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            System.err.println("javac: no Java compiler is available in this runtime");
            return false;
        }
        if (options == null) options = new Hashtable();

        String classpath = System.getProperty("java.class.path");
        String userPath = value(options.get("classpath"));
        if (userPath != null) classpath = userPath + File.pathSeparator + classpath;

        Vector args = new Vector();
        args.addElement("-proc:none");
        args.addElement("-classpath");
        args.addElement(classpath);
        String d = value(options.get("d"));
        if (d != null) {
            args.addElement("-d");
            args.addElement(d);
        }
        if (options.get("g") != null) args.addElement("-g");
        if (options.get("nowarn") != null) args.addElement("-nowarn");

        Vector unique = new Vector();
        for (int i = 0; i < files.size(); i++) {
            File f = ((File) files.elementAt(i)).getAbsoluteFile();
            if (!unique.contains(f)) unique.addElement(f);
        }

        StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null);
        return javac.getTask(new PrintWriter(System.err, true), fm, null, args, null,
                             fm.getJavaFileObjectsFromFiles(unique)).call().booleanValue();
    }

    private static String value(Object o) {
        if (o instanceof String[]) return ((String[]) o).length == 0 ? null : ((String[]) o)[0];
        return (String) o;
    }
}
