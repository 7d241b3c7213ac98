/*
 * Runs the idl2java command. It parses the options, then handles each trailing IDL file in turn:
 * it preprocesses the file into a temporary ".temp" file, parses that file, and hands the root
 * module to a code generator that adds to one shared vector of output files. The generator is
 * chosen once from the options and cached. The options table, with "destDir" added, goes to every
 * generator call and to the Java compiler. The _status field is shared: each per-file compile
 * writes its parse result into it and the driver ANDs the results, so one failed file makes the
 * whole run fail. When every file succeeds and -compile is given, the collected files are
 * compiled, and with -nokeep they are deleted afterwards.
 */
package com.syrorio.jbroker.tools.idl2java;

import com.syrorio.jbroker.Version;
import com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator;
import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.preprocess.PreProcessException;
import com.syrorio.jbroker.tools.idl2java.preprocess.PreProcessor;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.JBrokerLicenses;
import com.syrorio.jbroker.util.Messages;

import java.io.File;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class Main {

    /**
     * Output directory from -ds, or the current directory; compile sets it before any file is
     * processed.
     */
    private                             File                        _destDir       = null;
    private                             CommandLine                 _cmdline;
    private                             boolean                     _verbose       = false;
    private                             boolean                     _parseOnly     = false;
    private                             boolean                     _cppOnly       = false;
    /**
     * Starts true and stays false once any file fails; see the compound AND in compile.
     */
    private                             boolean                     _status = true;
    /**
     * Cached by getCodeGenerator so that every file of a run uses the same generator instance.
     */
    private                             CodeGenerator               _generator     = null;

    private static final                boolean                     NO_ERROR       = true;
    private static final                boolean                     COMPILE_ERROR  = false;
    private static final                boolean                     _debug         = false;
   
    private static final                String                      idl2java       = "idl2java";
    private static final                String                      _generatorSuffix = ".CodeGenerator";
    private static final                String                      _generatorPrefix = "com.syrorio.jbroker.tools.idl2java.generators.";
    private static                      String                      semi           = (File.pathSeparator.equals(";") ? "semi" : "");
    /**
     * Static so that _usage, declared at the end of the class, can be built from it at class load;
     * the textual order of static initializers makes this one run first.
     */
    public static final                 Messages                    _messages      = new Messages(Main.class);

/**
 * Exit code 0 means every file compiled. A PreProcessException prints only its message, any other
 * exception prints a stack trace, and both exit with 1.
 */
public static void main(String[] args) {

        try {
            Main idl2java = new Main();
            System.exit(idl2java.compile(args) ? 0 : 1);
        } catch (Exception e) {
            if(e instanceof PreProcessException){
                System.err.println(e.getMessage());
            } else {
                e.printStackTrace();
            }
            System.exit(1);
        }
    }

    /**
     * Returns false when there are no arguments, so compile prints the usage text. Otherwise it
     * defines the accepted options, parses them and rejects -poa together with -multicast.
     */
    boolean parseArguments(String[] args){

        if(args.length == 0) return false;

        CommandArg[] cmds = {
            new CommandArg("help",	        	false,  0, 0),
            new CommandArg("d",				false,  1, 1),
            new CommandArg("ds",  			false,  1, 1),
            new CommandArg("pkgprefix",		    	false,  2, 2),
            new CommandArg("classpath",			false,	1, 1),
            new CommandArg("depend",			false,  0, 0),
            new CommandArg("dynamic",			false,  0, 0),
            new CommandArg("genincluded",		false,  0, 0),
            new CommandArg("g",				false,	0, 0),
            new CommandArg("verbose",			false,  0, 0),
            new CommandArg("nowarn",			false,  0, 0),
            new CommandArg("compile",			false,  0, 0),
            new CommandArg("O",				false,  0, 0),
            new CommandArg("nokeep",			false,  0, 0),
            new CommandArg("poa",	    		false,  0, 0),
            new CommandArg("multicast", 		false,  0, 0),
            new CommandArg("nostub",			false,  0, 0),
            new CommandArg("noskel", 			false,  0, 0),
            new CommandArg("notie", 			false,  0, 0),
            new CommandArg("smartstubs",		false,  0, 0),
            new CommandArg("I",				false,  1, 1),
            new CommandArg("D",				false,  1, 1),
            new CommandArg("generator", 		false,  1, 1),
            new CommandArg("parseonly", 		false,  0, 0),
            new CommandArg("cpponly",	 		false,  0, 0),
            new CommandArg("nolocal",			false,  0, 0)
        };

        _cmdline = new CommandLine(idl2java, cmds, _usage, "-", true);
        
        _cmdline.markAppendable("I");
        _cmdline.markAppendable("D");
        _cmdline.markAppendable("pkgprefix");

        // Mixed-case spellings such as -pkgPrefix or -noStub are registered as aliases of the
        // lower-case options.
        _cmdline.getArgDef("pkgprefix").setAlias("pkgPrefix");
        _cmdline.getArgDef("genincluded").setAlias("genIncluded");
        _cmdline.getArgDef("nostub").setAlias("noStub");
        _cmdline.getArgDef("noskel").setAlias("noSkel");
        _cmdline.getArgDef("notie").setAlias("noTie");
        _cmdline.getArgDef("smartstubs").setAlias("smartStubs");
        _cmdline.getArgDef("parseonly").setAlias("parseOnly");
        _cmdline.getArgDef("cpponly").setAlias("cppOnly");
        _cmdline.getArgDef("nolocal").setAlias("noLocal");

        boolean status = _cmdline.parse(args, System.err);
        if(status){

            // -poa and -multicast are mutually exclusive; the error is reported at a position in
            // args found from both option names, and the whole parse then fails.
            if(_cmdline.getArg("multicast") != null && _cmdline.getArg("poa") != null){
                _cmdline.reportError(System.err, args,
                                         _cmdline.getPosition(args, "multicast", "poa"),
                                         _messages.get("idl2java.error.poa.and.multicast", "-poa", "-multicast"));
                status = false;
            }
        }
        return status;
    }

    /**
     * Option errors print the usage text and return false before any directory is made; the
     * boolean result becomes the process exit status in main.
     */
    boolean compile(String[] args) throws Exception {
        
        if(!parseArguments(args)){
            System.err.println(_usage);
            return false;
        }
        
        _verbose = _cmdline.getArg("verbose") != null;
        _parseOnly = _cmdline.getArg("parseonly") != null;
        _cppOnly = _cmdline.getArg("cpponly") != null;
        
        // The directory is created with its parents if it is missing; a path that exists but is
        // not a directory stops the run.
        String ds = _cmdline.getArgAsString("ds");
        if(ds != null){
            _destDir = new File(ds);
            if (!_destDir.exists() && !_destDir.mkdirs()) {
                System.err.println(_messages.get("idl2java.error.unable.to.create.directory", idl2java, ds));
                return false;
            }
            if (!_destDir.isDirectory()) {
                System.err.println(_messages.get("idl2java.error.exists.but.not.directory", idl2java, ds));
                return false;
            }
        } else {
            _destDir = new File(".");
        }
        
        // Stored in the options table because the generator and the Java compiler receive only
        // that table.
        _cmdline.getArgs().put("destDir", _destDir);
        
        String filename;
        // Collects the File objects the generator produces across all input files; the later
        // compile and -nokeep steps read it.
        Vector files = new Vector();
        String[] fnames = _cmdline.getTralingArguments();
        for (int i = 0; i < fnames.length; i++) {
            filename = fnames[i];
            if (_verbose) {
                System.out.println(_messages.get("idl2java.verbose.processing", filename));
            }
            // The left operand is read before the call, and the call overwrites _status with this
            // file's result, so the AND keeps any earlier failure: true, then false, then true
            // ends false.
            _status &= compile(filename, getCodeGenerator(), _cmdline.getArgs(), files);
        }
        
        // Compilation runs only if all files succeeded, -compile was given and at least one file
        // was generated.
        if (_status && _cmdline.getArg("compile") != null && files.size() > 0) {
            if (_verbose) {
                System.out.print(_messages.get("idl2java.verbose.compiling"));
            }

            _status = new com.syrorio.jbroker.tools.javac.Compiler().compile(_cmdline.getArgs(), files);
            if (_verbose) {
                System.out.println();
            }

            // With -nokeep the generated sources are deleted after compiling, whatever the compile
            // result.
            if (_cmdline.getArg("nokeep") != null) {
                for (int i = 0; i < files.size(); i++) {
                    ((File) files.elementAt(i)).delete();
                }
            }
        }
        return _status;
    }

    /**
     * Chooses the generator class once and caches it. -generator takes precedence. Otherwise
     * -multicast gives "multicast", and in any other case the name is an optional "poa" followed
     * by "dynamic" or "direct". For example, -poa -dynamic resolves to
     * com.syrorio.jbroker.tools.idl2java.generators.poadynamic.CodeGenerator.
     */
    private CodeGenerator getCodeGenerator() {

        if(_generator != null){
            return _generator;
        }

        String gen = "";
        if(_cmdline.getArg("generator") != null){
            gen = _cmdline.getArgAsString("generator");
            // a full class name of a bundled generator is reduced to its short name
            if (gen.startsWith(_generatorPrefix) && gen.endsWith(_generatorSuffix)){
                gen = gen.substring(_generatorPrefix.length(), gen.length()-_generatorSuffix.length());
            }
        } else {
            if(_cmdline.getArg("multicast") != null){
                gen += "multicast";
            }

            // This block runs only when -multicast was not given, so multicast never combines with
            // poa or dynamic; with no flags at all the name is "direct".
            if(gen.equals("")){

                if(_cmdline.getArg("poa") != null){
                    gen += "poa";
                } 
            
                if(_cmdline.getArg("dynamic") != null){
                    gen += "dynamic";
                } else {
                    gen += "direct";
                }
            }
        }

        // A full bundled class name was cut to its short name above, so both spellings reach this
        // license check for poa-based and multicast generators.
        if(gen.startsWith("poa") || gen.equals("multicast")){
            JBrokerLicenses licensing = new JBrokerLicenses();
            licensing.checkLicense(new String[]{"extend-mp"}, null, Version.getVersion());
        }
        
        // A name without a dot is expanded to prefix + name + suffix; a dotted name is loaded as a
        // full class name, so -generator can name a class outside the bundled package.
        try {
            _generator =
                (CodeGenerator)Class.forName(gen.indexOf(".") == -1 ? _generatorPrefix + gen + _generatorSuffix : gen).newInstance();
        } catch (Exception e) {

            // Any failure to load or instantiate the class, including a class that is not a
            // CodeGenerator, ends the process with exit code 1 instead of returning.
            System.err.println(_messages.get("idl2java.error.unable.to.instantiate.generator", gen));

            System.exit(1);
        }

        return _generator;
    }

    /**
     * Handles one IDL file: it preprocesses it to filename + ".temp", parses that file and
     * generates code from the root module into files. It returns whether parsing succeeded.
     */
    public boolean compile(String filename, CodeGenerator generator, Hashtable options, Vector files)  throws Exception {

        // run the precompiler
        PreProcessor preproc = new PreProcessor(_cmdline.getArg("I"),_cmdline.getArg("D"));
        String tmpFilename = filename + ".temp";
        // With -cpponly the result is the status so far, and the preprocessed ".temp" output is
        // left in place.
        try{
            preproc.process(filename, tmpFilename);
            if(_cppOnly){
                return _status;
            }
        }catch(Exception e){
            File f = new File(tmpFilename);
            f.delete();
            throw e;
        }catch(Throwable t){
            File f = new File(tmpFilename);
            f.delete();
            if(t instanceof RuntimeException){
                throw (RuntimeException)t;
            }
            return false;
        }
        try{
            IDLParser parser = IDLParser.createParser(tmpFilename, filename);
            // A parse result of 0 counts as success, and the parser's output goes to standard out.
            _status = parser.parse(new PrintWriter(System.out)) == 0;
            if(_status && !_parseOnly){
                generator.generate(parser.getRootModule(), options, files);
            }
        }finally{
            File f = new File(tmpFilename);
            f.delete();
        }
        return _status;
    }

    private static String _usage =_messages.get("idl2java.usage") + Copyright._copyright + "\n";
}
