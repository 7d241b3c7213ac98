/*
 * Command-line tool that either prints the installed licenses or turns a license text file into a
 * compiled JBrokerLicenses class. run builds three single-option parsers and tries them in the
 * order print, build, create, and the first one that accepts the arguments decides the action.
 * Print and build both load JBrokerLicenses and format every License through printLicense; build
 * also sets the static _build flag so that build dates appear. Create writes JBrokerLicenses.java
 * in the working directory with one license(...) call per input line inside a static initializer,
 * compiles it, then deletes the source.
 */
package com.syrorio.jbroker.tools;

import com.syrorio.jbroker.Version;
import com.syrorio.jbroker.tools.javac.Compiler;
import com.syrorio.jbroker.util.ClassUtil;
import com.syrorio.jbroker.util.CommandArg;
import com.syrorio.jbroker.util.CommandLine;
import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.Formatter;
import com.syrorio.jbroker.util.JBrokerLicenses;
import com.syrorio.jbroker.util.JavaVMUtil;
import com.syrorio.jbroker.util.License;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A tool to print the currently installed licenses and create a new
 * <code>JBrokerLicenses</code> class.
 * <p>
 * Run the tool without any options to see the usage information.
 *
 * @see JBrokerLicenses
 * @see com.syrorio.jbroker.util.Licenses
 */
public class LicenseTool {

    /**
     * Exit codes handed to System.exit by main.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_ERROR = 1;

    private CommandLine printCommand;
    private CommandLine buildCommand;
    private CommandLine createCommand;

    /**
     * Set only by the build command and never reset; printLicense reads it to decide whether to
     * print a Build Date line.
     */
    private static boolean _build = false;
    private static final String _command = "licensetool";
    private static final String _licFileName = "JBrokerLicenses.java";
    private static final String _licClassName = "JBrokerLicenses.class";
    private static final String _usage = "Usage: "+_command+" [option]\n\n"+
                                         "where options include:\n" +
                                         "    -print                print the Installed Licenses\n" +
                                         "    -create <input file>  generate JBrokerLicense class\n\n"+
                                         Copyright._copyright+"\n";
    /**
     * Holds just the relative JBrokerLicenses.java file, filled in by the static block, and is the
     * file list passed to the compiler in createLicenseClass.
     */
    private static final Vector _generatedFiles = new Vector();
    private static final boolean _debug = false;
    /**
     * Null when the class cannot be loaded, which hides perfpack licenses in printLicense.
     */
    private static final Class _doorClass = ClassUtil.forName("com.syrorio.jbroker.transport.doors.Door");
    /**
     * Maps product codes to display names; a code not listed here is printed as it stands.
     */
    private static final String _products[][] = {{"jbroker", "ORB"},
                                           {"jbroker-lite", "Lite"},
                                           {"idl2java","IDL to Java Compiler"},
                                           {"rmi2iiop","RMI to IIOP Compiler"},
                                           {"gateway", "Connection Concentrator"},
                                           {"perfpack", "Performance Pack for Solaris"},
                                           {"jbroker-dev", "Developer"},
                                           {"jbroker-server", "Server"},
                                           {"jbroker-eval", "Server Eval"},
                                           {"jbroker-mq", "MQ"},
                                           {"jbroker-tm", "TM"},
				           {"extend-mp", "Novell exteNd Messaging Platform"}
                                                 };
    /**
     * Unit labels for products whose licenses carry a count; products missing from this table
     * never get a count line.
     */
    private static Hashtable _countDesc = new Hashtable();

    static {
	_generatedFiles.addElement(new File(_licFileName));
	_countDesc.put("jbroker-dev","Max Threads");
	_countDesc.put("jbroker-server", "Max CPUs   ");
	_countDesc.put("jbroker-mq","Max Connections");
    }

    public static void main(String[] args) {
	System.exit(new LicenseTool().run(args));
    }

    private int run(String[] args) {

        printCommand = new CommandLine(_command,
                                  new CommandArg[] { new CommandArg("print", true, 0, 0)},
                                  _usage,
                                  "-",
                                  false);
        buildCommand = new CommandLine(_command,
                                  new CommandArg[] { new CommandArg("build", true, 0, 0)},
                                  _usage,
                                  "-",
                                  false);
        // Only the create option is declared with an argument count other than zero, and that
        // argument is read back as the input file name.
        createCommand = new CommandLine(_command,
                                  new CommandArg[] { new CommandArg("create", true, 1, 1)},
                                  _usage,
                                  "-",
                                  false);

	try {
	    if (printCommand.parse(args, null)) {
		// Creating an instance forces class initialization, and a static block like the one
		// createLicenseClass generates registers the licenses before getAllLicenses reads them.
		new JBrokerLicenses();
		this.printLicenses(JBrokerLicenses.getAllLicenses());
		return(STATUS_OK);
	    } else if (buildCommand.parse(args, null)) {
		new JBrokerLicenses();
		License[] licenses = JBrokerLicenses.getAllLicenses();

		_build = true;

		this.printLicenses(licenses);
		return(STATUS_OK);

	    } else if (createCommand.parse(args, null)) {
		return(createLicenseClass(createCommand.getArgAsString("create")));
	    } else {
		// No parser matched, so usage is shown and control falls through to STATUS_ERROR.
		System.out.println(_usage);
	    }
	} catch(Exception e) {
	    // Any failure, including a rejected license file from createLicenseClass, ends with a
	    // stack trace and STATUS_ERROR.
	    e.printStackTrace();
	}
	return STATUS_ERROR;
    }

    private static void printLicenses(License[] licenses) {

        Formatter f = new Formatter(System.out);

	f.println();
	f.startBlock();
        for (int i = 0; i < licenses.length; i++) {
            printLicense(licenses[i], f);
        }
	f.endBlock();

        f.println(Copyright._copyright);
	f.println();

	f.flush();
    }


    private static void printLicense(final License l, final Formatter f) {
        String product     = l.productName();
        String productName = product;

        // Performance pack licenses are shown only when the Door class loaded and the JVM runs on
        // Solaris SPARC.
        if ( product.equals("perfpack") ) {
            if ( _doorClass == null || !JavaVMUtil.isSolarisSparc() ) {
                return;
            }
        }

        for (int i = 0; i < _products.length; i++) {
            if (_products[i][0].equals(product)) {
                productName = _products[i][1];
                break;
            }
        }

        // The string "forever" marks a license without expiry; any other value makes exp non-null,
        // which adds " Eval" and an Expires line.
        String exp = l.expirationDateStr().equals("forever") ? null : l.expirationDate().getTime().toString();

        f.println("Product    : " + productName + (exp != null ? " Eval" : ""));
	String patch_level;
	// A missing patch level becomes empty so that the Server version line does not end in "null".
	if ((patch_level = Version.getPatchLevel()) == null) {
	    patch_level = "";
	}
	double version;
	// Products other than MQ and TM report the higher of the licensed version and the running
	// version, e.g. license 4.0 with runtime 4.1 prints 4.1; MQ and TM keep the licensed number.
	if ((!productName.equals("MQ")) && (!productName.equals("TM"))) {
		version = Math.max(l.productVersion(),Version.getVersion());
	} else {
		version = l.productVersion();
	}
	if ("Server".equals(productName)) {
            f.println("Version    : " + version + patch_level);
	} else {
	    f.println("Version    : " + version);
	}

	String units = (String)_countDesc.get(l.productName());
	// A count of zero is treated as no limit to report.
	if ((units != null) && (l.getNumberOfUnits() != 0)) {
	    f.println(units + ": " + l.getNumberOfUnits());
	}

	String ip = l.getHostIPAddress();
	// The all-zero address means the license is not tied to a host, so no IP line is printed.
	if (!ip.equals("0.0.0.0")) {
	    f.println("IP Address : " + ip);
	}

	// Build dates appear only in build mode and never for MQ or TM.
	if ((_build) && ((!productName.equals("MQ")) && (!productName.equals("TM")))) {
	    f.println("Build Date : " + Version.getBuildDate());
	}

	if (exp != null) {
	    f.println("Expires    : " + exp);
	}

	f.println();
    }

    private static int createLicenseClass(String inFile) throws Exception {
        File inf = new File(inFile);
        if (!(inf.exists() && inf.canRead())) {
            System.out.println("unable to read file \"" + inFile + "\".");
            return STATUS_ERROR;
        }

        File licFile = new File(_licFileName);
        // A missing output file is acceptable; only an existing read-only one stops generation.
        if (licFile.exists() && !licFile.canWrite()) {
            System.out.println("unable to create \""+_licFileName+"\".");
            return STATUS_ERROR;
        }

        Formatter f = new Formatter(new FileOutputStream(licFile));

	f.println("package com.syrorio.jbroker.util;");
	f.println("public class JBrokerLicenses extends Licenses");
	f.println("{");
	f.startBlock();
	f.println("public JBrokerLicenses() {}");
	f.println("static {");
	f.startBlock();

	try {
	    copyFromInfile(inf, f);
	} catch (IOException e) {
	    // a rejected input file leaves no partial source behind
	    f.close();
	    licFile.delete();
	    // Rethrowing lets run report the error and return STATUS_ERROR.
	    throw e;
	}

	f.endBlock();
	f.println("}");
	f.endBlock();
	f.println("}");

	f.flush();
	f.close();

        Compiler jc = new Compiler();
        // On a failed compile the generated source is left on disk, since it is deleted only after
        // success.
        if (!jc.compile(null, _generatedFiles)) {
            return STATUS_ERROR;
        }

        System.out.println("\n\t"+_licClassName+" generated sucessfully."+
                           "\n\tPlease copy it to the appropriate location.\n");
        licFile.delete();
        return STATUS_OK;
    }


    /**
     * Reads the license text file and writes one license(...) statement per entry. Lines beginning
     * with # in the first column and blank lines are skipped; every other line must have exactly
     * six whitespace-separated tokens. For example, the line "a b c d e f" becomes
     * license("a/b/c/d/e", "f");. Tokens are copied into the string literals without escaping.
     */
    public static void copyFromInfile(final File inFile, final PrintWriter out)
        throws IOException {

	BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));

	String line = null;

	while ((line = br.readLine()) != null) {
	    if (line.startsWith("#")) {
		continue;     // its a comment just skip it
	    }
	    StringTokenizer st = new StringTokenizer(line);
	    if (st.countTokens() == 0) {
		continue; // blank line... move along
	    } else if (st.countTokens() != 6) {
		// Any line that is not blank and has other than six tokens aborts the whole file, so
		// createLicenseClass deletes its partial output.
		br.close();
		throw new IOException("error reading license file");
	    } else {
		try {
		    String platform = st.nextToken();
		    String product = st.nextToken();
		    String pversion = st.nextToken();
		    String licensee = st.nextToken();
		    String date = st.nextToken();
		    String licstring = st.nextToken();
		    out.println("license(\"" + platform + "/" + product + "/" + pversion + "/" + licensee + "/" + date + "\", \"" + licstring + "\");");
		} catch (NoSuchElementException nsee) {
		    throw new IOException("error reading license components");
		}
	    }
	}
	br.close();
	// Flushing pushes the written statements through to the caller's stream; closing that stream
	// is left to the caller.
	out.flush();
    }
}
