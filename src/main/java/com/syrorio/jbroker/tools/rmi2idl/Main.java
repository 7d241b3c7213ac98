/*
 * Command-line driver that parses options, prepares an output directory and runs an IDLGenerator
 * over each class named in the trailing arguments. compile(String[]) parses the arguments through
 * CommandLine and resolves the "ds" directory, creating it when missing or using the current
 * directory when absent. It stores that directory under "destDir" in the parsed-argument table,
 * then loads each class and hands it with that table to the static compile, which sets the class
 * on the generator before generating. Each result is AND-ed into _status, and main turns the final
 * boolean into exit code 0 or 1.
 */
package com.syrorio.jbroker.tools.rmi2idl;

import com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator;
import com.syrorio.jbroker.util.ClassUtil;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.Messages;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class Main
{

    /**
     * NO_ERROR is true and COMPILE_ERROR false, so AND-ing results into _status keeps it true only
     * while every generation call returns true.
     */
    private static final boolean NO_ERROR     = true;
    private static final boolean COMPILE_ERROR  = false;

    private static final String rmi2idl   = "rmi2idl";

    private boolean           _verbose     = false;
    private boolean           _status      = NO_ERROR;
    private File                _destDir     = null;
    private CodeGenerator      _generator   = null;
    private CommandLine         _cmdline;

    public static final Messages _messages = new Messages(Main.class);

    /**
     * Needs _messages, so it must stay below it.
     */
    private final static String usage = _messages.get("rmi2idl.usage") + Copyright._copyright + "\n";

    private static final boolean _debug   = false;

    public static void main(final String[] cmdln)
    {
        try
        {
            System.exit(new Main().compile(cmdln) ? 0 : 1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            System.exit(1);
        }
    }

    /**
     * Declares the six accepted options and lets CommandLine.parse check a_args, reporting
     * problems on System.err; an empty array is rejected first so that compile prints the usage
     * text.
     */
    boolean parseArguments(final String[] a_args)
    {
        if (a_args.length == 0)
        {
            return false;

        }
        final CommandArg[] args = {
            new CommandArg("help", false, 0, 0)
          , new CommandArg("ds", false, 1, 1)
          , new CommandArg("classpath", false, 1, 1)
          , new CommandArg("verbose", false, 0, 0)
          , new CommandArg("valueMethods", false, 0, 0)
          , new CommandArg("generator", false, 1, 1)
        };

        _cmdline = new CommandLine(rmi2idl, args, usage, "-", true);
        return _cmdline.parse(a_args, System.err);
    }

    boolean compile(final String[] args) throws Exception
    {
        // Parse and validate
        // command line arguments
        if (!parseArguments(args))
        {
            System.err.println(usage);
            return COMPILE_ERROR;
        }

        if (_cmdline.getArg("verbose") != null)
          _verbose = true;
        else
          _verbose = false;

        // When "ds" names an existing non-directory, or a directory that mkdirs cannot create, the
        // run stops with COMPILE_ERROR before any class is loaded.
        String destDirStr = _cmdline.getArgAsString("ds");
        
        if (destDirStr != null)
        {
            _destDir = new File(destDirStr);

            if (_destDir.exists() == false)
            {
                if (_destDir.mkdirs() == false)
                {
                    System.err.println(_messages.get("rmi2idl.error.unable.to.create.directory", rmi2idl, destDirStr));
                    return COMPILE_ERROR;
                }
            }
            else
              if (_destDir.isDirectory() == false)
            {
                System.err.println(_messages.get("rmi2idl.error.exists.but.not.directory", rmi2idl, destDirStr));
                return COMPILE_ERROR;
            }
        }
        else
          _destDir = new File(".");

        // The destination goes into the same table that is later passed as props, so the generator
        // reads the output directory together with the parsed options.
        _cmdline.getArgs().put("destDir", _destDir);

        // One generator instance serves every class; the static compile points it at the next
        // class before each generate call.
        _generator = new IDLGenerator();

        // A single list is shared by every class in the run, so a type generated for one class is
        // not generated again for the next.
        Vector  generatedClasses = new Vector();
        String[] unnamed  = _cmdline.getTralingArguments();

        for (int i = 0; i < unnamed.length; i++)
        {
            if (_verbose)
              System.out.println(_messages.get("rmi2idl.verbose.processing.class",unnamed[i]));

            try
            {
                // A null result is handled like a missing class: the error is printed and the
                // method returns at once, so later classes are not processed.
                Class clazz = ClassUtil.forName(unnamed[i]);
                if (clazz == null)
                {
                    throw new ClassNotFoundException();
                }
                // Because of &=, one failing class makes the whole run fail, yet the remaining
                // classes are still generated.
                _status &= compile(clazz, _generator, _cmdline.getArgs(), generatedClasses);
            }
            catch (ClassNotFoundException ex)
            {
                System.err.println(_messages.get("rmi2idl.error.unable.to.find.class",rmi2idl, unnamed[i]));
                return COMPILE_ERROR;
            }
        }

        return _status;
    }

    /**
     * setClass must run before generate, since the generator works on whatever class was set last.
     */
    public static boolean compile(final Class clazz, final CodeGenerator generator, final Hashtable props, final Vector generatedClasses) throws Exception
    {
        generator.setClass(clazz);
        return generator.generate(props, generatedClasses);
    }
}
