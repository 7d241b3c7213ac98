/*
 * Command-line driver that parses options, loads each named class, and passes it to one code
 * generator that writes source files and appends them to a shared list. It then compiles all of
 * those files in one call and deletes them unless a keep flag is given. parseArguments must run
 * first, because it creates the _cmdline that every later step reads. The generator is chosen once
 * and cached, and each class's result is ANDed into _status, so one failure marks the whole run as
 * failed.
 */
package com.syrorio.jbroker.tools.rmi2iiop;

import com.syrorio.jbroker.Version;
import com.syrorio.jbroker.util.ClassUtil;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.JBrokerLicenses;
import com.syrorio.jbroker.util.Messages;

import java.io.File;
import java.rmi.Remote;
import java.util.Hashtable;
import java.util.Vector;

public class Main {
    /**
     * A true status means success, which lets per-class results be combined with &=.
     */
    private static final boolean NO_ERROR = true,
        COMPILE_ERROR = false;
    private static final String rmi2iiop = "rmi2iiop";
    private static final boolean _debug = false;
    /**
     * _status starts as success and can only become false while classes are processed; the
     * compiler result then replaces it.
     */
    private boolean _verbose = false,
        _status = NO_ERROR;
    /**
     * Created on the first call to getCodeGenerator and reused for every later class.
     */
    private CodeGenerator _generator = null;
    private CommandLine _cmdline;

    /**
     * Used both to expand a short generator name into a class name and to shrink a full built-in
     * class name back to its short form.
     */
    private static final String _generatorSuffix = ".CodeGenerator",
        _generatorPrefix = "com.syrorio.jbroker.tools.rmi2iiop.";
    public static final Messages _messages = new Messages(Main.class);

    private static final String _usage =
        _messages.get("rmi2iiop.usage") + Copyright._copyright + "\n";

    public static void main(String argv[]) {
        try {
            // The exit code is 0 on success and 1 otherwise; an exception such as a non-remote
            // class also ends with status 1 after the stack trace is printed.
            System.exit(new Main().compile(argv) ? 0 : 1);
        } catch (Exception exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }

    boolean parseArguments(String args[]) {
        // With no arguments at all, returning false makes compile print the usage text.
        if (args.length == 0) { return false; }

        // Options that take a value (d, ds, classpath, generator) are declared with 1, 1, and
        // plain flags with 0, 0.
        CommandArg arg[] = {
            new CommandArg("help",          false, 0, 0),

            new CommandArg("d",             false, 1, 1),
            new CommandArg("ds",            false, 1, 1),
            new CommandArg("classpath",     false, 1, 1),
            new CommandArg("depend",        false, 0, 0),
            new CommandArg("g",             false, 0, 0),
            new CommandArg("nowarn",        false, 0, 0),
            new CommandArg("nocompile",     false, 0, 0),
            new CommandArg("verbose",       false, 0, 0),
            new CommandArg("O",             false, 0, 0),
            new CommandArg("keepgenerated", false, 0, 0),
            new CommandArg("keep",          false, 0, 0),

            new CommandArg("poa",           false, 0, 0),
            new CommandArg("multicast",     false, 0, 0),
            new CommandArg("nostub",        false, 0, 0),
            new CommandArg("noskel",        false, 0, 0),
            new CommandArg("notie",         false, 0, 0),
            new CommandArg("nolocal",       false, 0, 0),
            new CommandArg("generator",     false, 1, 1),
            new CommandArg("localnocopy",   false, 0, 0)
        };

        _cmdline = new CommandLine(rmi2iiop, arg, _usage, "-", true);
            //Set-up aliases for long options.
        _cmdline.getArgDef("nocompile").setAlias("noCompile");
        _cmdline.getArgDef("nostub").setAlias("noStub");
        _cmdline.getArgDef("noskel").setAlias("noSkel");
        _cmdline.getArgDef("notie").setAlias("noTie");
        _cmdline.getArgDef("localnocopy").setAlias("localNoCopy");
        _cmdline.getArgDef("keepgenerated").setAlias("keepGenerated");

        boolean parsed = _cmdline.parse(args, System.err);

        // -poa and -multicast select different generators in getCodeGenerator, so giving both is
        // reported as an error at the position of the clash.
        if (parsed == true &&
            _cmdline.getArg("multicast") != null && _cmdline.getArg("poa") != null)
        {
            _cmdline.reportError(System.err, args, _cmdline.getPosition(args,
                                                    "multicast", "poa"),
                                 _messages.get("rmi2iiop.error.poa.and.multicast",
                                               "-poa", "-multicast"));
            return false;
        }
        return parsed;
    }

    boolean compile(String args[]) throws Exception {
        if (parseArguments(args) == false) {
            System.err.println(_usage);
            return false;
        }

        _verbose = _cmdline.getArg("verbose") != null;

        //
        // Compile each file
        //
        Vector generatedFiles = new Vector();
        // The trailing arguments are the class names to process, in order.
        String classNames[] = _cmdline.getTralingArguments();
        Class    cls;
        for (int i = 0; i < classNames.length; i++) {
            if (_verbose) { System.out.println(_messages.get("rmi2iiop.verbose.processing.class", classNames[i])); }

            try {
                cls = ClassUtil.forName(classNames[i]);
                // A null result from ClassUtil.forName is treated the same as a missing class.
                if (cls == null) { throw new ClassNotFoundException(); }

                // getCodeGenerator returns the cached instance after the first class, and the same
                // options table is passed each time, so its "destDir" entry is overwritten per
                // class.
                _status &= compile(cls, getCodeGenerator(), _cmdline.getArgs(), generatedFiles);

            } catch (ClassNotFoundException e) {
                System.err.println(_messages.get("rmi2iiop.error.unable.to.find.class", "rmi2iiop", classNames[i]));
                // A missing class returns at once, so nothing is compiled, including files already
                // generated for earlier classes.
                return false;
            }
        }

        //
        // Invoke the compiler
        //
        if (_status && _cmdline.getArg("nocompile") == null && generatedFiles.size() > 0) {
            if (_verbose) { System.out.print(_messages.get("rmi2iiop.verbose.compiling")); }

            _status = new com.syrorio.jbroker.tools.javac.Compiler().compile(_cmdline.getArgs(), generatedFiles);

            if (_verbose) { System.out.println(); }

            // Delete generated files, unless debugging flags were set
            if (_cmdline.getArg("keepgenerated") == null &&
                    _cmdline.getArg("keep") == null)
            {
                for (int i = 0; i < generatedFiles.size(); i++) {
                    ((File)generatedFiles.elementAt(i)).delete();
                }
            }
        }

        return _status;
    }

    private CodeGenerator getCodeGenerator() {
        if (_generator != null) { return _generator; }

        // The default is "plain". An explicit -generator takes precedence over -poa, which takes
        // precedence over -multicast.
        String generator = "plain";
        if (_cmdline.getArg("generator") != null) {
            generator = _cmdline.getArgAsString("generator");
            // A fully qualified built-in name is reduced to its short form, so that the license
            // check below still applies. For example,
            // "com.syrorio.jbroker.tools.rmi2iiop.poa.CodeGenerator" becomes "poa".
            if (generator.startsWith(_generatorPrefix) &&
                generator.endsWith(_generatorSuffix))
            {
                generator = generator.substring(_generatorPrefix.length(),
                    generator.length() - _generatorSuffix.length());
            }
        } else if (_cmdline.getArg("poa") != null) {
            generator = "poa";
        } else if (_cmdline.getArg("multicast") != null) {
            generator = "multicast";
        }

        // The poa and multicast generators require the "extend-mp" license check before they are
        // loaded.
        if (generator.equals("poa") || generator.equals("multicast")) {
            new JBrokerLicenses();
            JBrokerLicenses.checkLicense(new String[]{"extend-mp"}, null,
                                         Version.getVersion());
        }

        try {
            // A name containing a dot is used as a class name as it stands. Otherwise it is
            // expanded, so "plain" becomes "com.syrorio.jbroker.tools.rmi2iiop.plain.CodeGenerator".
            _generator = (CodeGenerator) Class.forName(generator.indexOf(".") != -1 ?
                            generator :  _generatorPrefix + generator + _generatorSuffix)
                         .newInstance();
        } catch (Exception exc) {
            // Any failure to load, instantiate or cast the generator class ends the process with
            // status 1.
            exc.printStackTrace();
            System.err.println(_messages.get("rmi2iiop.error.unable.to.instantiate.generator", generator));
            System.exit(1);
        }

        return _generator;
    }

    /**
     * Static entry point that can be used without a Main instance. It rejects non-remote classes,
     * resolves the output directory, stores it in the options, and only then calls setClass and
     * generate, in that order.
     */
    public static boolean compile(Class cls, CodeGenerator generator, Hashtable options, Vector files) throws Exception {
        // A class that does not implement java.rmi.Remote is rejected with an exception.
        if (!Remote.class.isAssignableFrom(cls)) {
          throw new Exception(_messages.get("rmi2iiop.error.not.remote", cls.getName()));
        }

        String  destDir = null;
        // -ds is preferred over -d when both are present.
        Object args = options.get("ds");
        if (args == null) {
            args = options.get("d");
        }
        if (args != null) {
            // The option value may be a single String or a String array; for an array, only the
            // first element is used.
            if (args instanceof String) { destDir = (String)args; }
            else { destDir = ((String[])args)[0]; }
        }

        File dir = null;
        if (destDir != null) {
            dir = new File(destDir);
            if (!dir.exists()) {
                // mkdirs also creates missing parent directories; any failure is raised as an
                // exception.
                if (!dir.mkdirs()) {
                    throw new Exception(_messages.get("rmi2iiop.error.unable.to.create.directory",
                        "rmi2iiop", destDir));
                }
            }
            else if (!dir.isDirectory())  {
                throw new Exception(_messages.get("rmi2iiop.error.exists.but.not.directory",
                    "rmi2iiop", destDir));
            }
        } else {
            // Without -d or -ds, files are written relative to the current directory.
            dir = new File(".");
        }

        // Generators receive the output directory through the shared options table under the key
        // "destDir".
        options.put("destDir", dir);
        generator.setClass(cls);
        return generator.generate(options, files);
    }
}
