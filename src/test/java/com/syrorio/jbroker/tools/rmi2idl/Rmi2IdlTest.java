/*
 * Tests the rmi2idl tool by running Main.compile in this JVM on the sample RMI types declared here
 * and reading back the IDL it writes into a temporary folder. The same output is then fed to
 * idl2java in a child JVM, and failing command lines are also run in child JVMs so their exit
 * codes can be checked. SIntf reaches every other sample type through its signatures, so compiling
 * SIntf alone is expected to produce IDL for SValue, SCustom, SampleException and SOther, plus the
 * boxed sequence and java.lang.Integer files. Each test gets a fresh folder from the rule, so
 * output paths never collide between tests.
 */
package com.syrorio.jbroker.tools.rmi2idl;

import static org.junit.Assert.*;

import com.sun.corba.ee.impl.util.RepositoryId;
import com.syrorio.jbroker.tools.admin.ToolProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Covers all eight primitive parameter types, a String, a plain serializable value, a
 * custom-marshalled value, a checked exception and another remote interface, so one compile run
 * exercises each mapping the first test checks.
 */
interface SIntf extends Remote {
    /**
     * Expected mapping, by position: int to long, long to long long, char to wchar, byte to octet;
     * parameters come out as arg0 to arg7 whatever their Java names.
     */
    int add(int a, long b, double c, boolean d, char e, byte f, short g, float h) throws RemoteException;
    String echo(String s) throws RemoteException;
    SValue value(SValue v) throws RemoteException;
    /**
     * Declaring SampleException makes the interface include SampleEx.idl and add a raises clause
     * naming SampleEx.
     */
    SCustom custom(SCustom c) throws RemoteException, SampleException;
    /**
     * Returning another remote type is expected to produce the forward declaration "interface
     * SOther;" in SIntf.idl.
     */
    SOther other() throws RemoteException;
}

interface SOther extends Remote {
    void ping() throws RemoteException;
}

/**
 * Only count and data are asserted: the public Integer becomes a public ::java::lang::Integer
 * member, and int[] becomes the boxed seq1_long sequence.
 */
class SValue implements Serializable {
    public Integer count;
    private int[] data;
    private java.util.Date when;
    private Part part;
    static class Part implements Serializable { int n; }
}

/**
 * The private writeObject is what the test expects to turn this into a custom valuetype; its
 * constructor and name(int) appear in the IDL only when -valueMethods is given.
 */
class SCustom implements Serializable {
    private String name;
    public SCustom(String name) { this.name = name; }
    public String name(int upper) { return name; }
    private void writeObject(ObjectOutputStream out) throws IOException { out.defaultWriteObject(); }
}

/**
 * Being a checked exception, it is expected to yield both a custom valuetype deriving from
 * ::java::lang::_Exception and an IDL exception named SampleEx in one file.
 */
class SampleException extends Exception {
    public int code;
}

/**
 * The rmi2idl jobs: Main.compile as main runs it; idl2java and the exit codes in a child JVM.
 */
public class Rmi2IdlTest {

    /**
     * A new folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Slash-separated package path, used both for file locations under the output root and for the
     * #include lines inside the IDL.
     */
    private static final String PKG = "com/syrorio/jbroker/tools/rmi2idl/";

    /**
     * Paths are relative to the temporary root; bytes are decoded with the platform default
     * charset.
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()));
    }

    /**
     * Returns compile's success flag; exit codes are checked only through child JVMs in the last
     * test.
     */
    private boolean rmi2idl(String... args) throws Exception {
        return new Main().compile(args);
    }

    @Test
    public void writesOneIdlFilePerTypeWithTheOrbsRepositoryIds() throws Exception {
        // Output goes to an out subfolder so the idl2java test can name it as the relative include
        // path "out".
        assertTrue(rmi2idl("-ds", tmp.getRoot() + "/out", SIntf.class.getName()));
        String intf = read("out/" + PKG + "SIntf.idl");
        assertTrue(intf.contains("#ifndef __com_syrorio_jbroker_tools_rmi2idl_SIntf__"));
        assertTrue(intf.contains("    valuetype SValue;"));
        assertTrue(intf.contains("    interface SOther;"));
        assertTrue(intf.contains("#include \"" + PKG + "SampleEx.idl\""));
        assertTrue(intf.contains("long add(in long arg0, in long long arg1, in double arg2, in boolean arg3, "
                                 + "in wchar arg4, in octet arg5, in short arg6, in float arg7);"));
        assertTrue(intf.contains("::CORBA::WStringValue echo(in ::CORBA::WStringValue arg0);"));
        assertTrue(intf.contains("raises(::com::syrorio::jbroker::tools::rmi2idl::SampleEx);"));
        // Remote interfaces are expected to carry an RMI repository id whose hash part is sixteen
        // zeros.
        assertTrue(intf.contains("#pragma ID SIntf \"RMI:" + SIntf.class.getName() + ":0000000000000000\""));

        String value = read("out/" + PKG + "SValue.idl");
        assertTrue(value.contains("#include \"org/omg/boxedRMI/seq1_long.idl\""));
        assertTrue(value.contains("public ::java::lang::Integer count;"));
        assertTrue(value.contains("private ::org::omg::boxedRMI::seq1_long data;"));
        // Value ids are compared with what the ORB's RepositoryId computes for the class, not with
        // a literal, so the test follows the ORB's hashing.
        assertTrue(value.contains("\"" + RepositoryId.createForAnyType(SValue.class) + "\""));
        assertTrue(read("out/org/omg/boxedRMI/seq1_long.idl").contains("valuetype seq1_long sequence<long>;"));
        assertTrue(read("out/java/lang/Integer.idl").contains("\"" + RepositoryId.createForAnyType(Integer.class) + "\""));

        String custom = read("out/" + PKG + "SCustom.idl");
        assertTrue(custom.contains("custom valuetype SCustom {"));
        assertTrue(custom.contains("\"" + RepositoryId.createForAnyType(SCustom.class) + "\""));

        String ex = read("out/" + PKG + "SampleEx.idl");
        assertTrue(ex.contains("custom valuetype SampleException : ::java::lang::_Exception {"));
        assertTrue(ex.contains("exception SampleEx {"));
        assertTrue(ex.contains("\"" + RepositoryId.createForAnyType(SampleException.class) + "\""));
        assertTrue(read("out/" + PKG + "SOther.idl").contains("void ping();"));
    }

    @Test
    public void idl2javaAcceptsTheOutputAndItCompiles() throws Exception {
        assertTrue(rmi2idl("-ds", tmp.getRoot() + "/out", SIntf.class.getName()));
        // The parent directory of orb.idl serves as an include path; new File(URI) accepts only
        // file URIs, so the resource has to sit in a directory, not in a jar.
        String orbIdl = new File(getClass().getResource("/idl/orb.idl").toURI()).getParent();
        // The temporary root is the first argument, which the relative paths out and gen in these
        // arguments rely on.
        ToolProcess p = ToolProcess.run(tmp.getRoot(), "", "com.syrorio.jbroker.tools.idl2java.Main",
                                        "-I", orbIdl, "-I", "out", "-ds", "gen", "-genincluded",
                                        "-pkgprefix", "java", "jdk", "-compile", "out/" + PKG + "SIntf.idl");
        // stderr is the failure message, so a failing idl2java run shows its own diagnostics.
        assertEquals(p.err, 0, p.exitCode);
        assertTrue(new File(tmp.getRoot(), "gen/" + PKG + "_SIntfStub.class").isFile());
        assertTrue(new File(tmp.getRoot(), "gen/" + PKG + "SampleEx.class").isFile());
        assertTrue(new File(tmp.getRoot(), "gen/org/omg/boxedRMI/seq1_longHelper.class").isFile());
    }

    @Test
    public void valueMethodsMapsMethodsAndConstructorsAndVerboseNamesEachFile() throws Exception {
        // System.out is swapped to capture the -verbose lines; the finally restores it even when
        // compile throws, so later tests do not print into this buffer.
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // -ds is the root itself here, so the file lands under PKG without an out prefix.
            assertTrue(rmi2idl("-verbose", "-valueMethods", "-ds", tmp.getRoot().getPath(), SCustom.class.getName()));
        } finally {
            System.setOut(saved);
        }
        String custom = read(PKG + "SCustom.idl");
        // The constructor is expected as a factory named create, taking its String as a
        // WStringValue.
        assertTrue(custom.contains("factory create(in ::CORBA::WStringValue arg0);"));
        assertTrue(custom.contains("::CORBA::WStringValue name(in long arg0);"));
        assertTrue(out.toString().contains("processing class " + SCustom.class.getName()));
        assertTrue(out.toString().contains("creating: " + new File(tmp.getRoot(), PKG + "SCustom.idl").getPath()));
    }

    @Test
    public void missingClassAndNoArgumentsExitWithOne() throws Exception {
        // Child JVMs are used because these error paths end the process with status 1.
        ToolProcess p = ToolProcess.run(tmp.getRoot(), "", Main.class.getName(), "no.such.Clazz");
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.contains("rmi2idl: class no.such.Clazz not found"));
        p = ToolProcess.run(tmp.getRoot(), "", Main.class.getName());
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.startsWith("Usage: rmi2idl"));
        // -help after a class name still only prints the usage; the file check proves nothing was
        // generated.
        p = ToolProcess.run(tmp.getRoot(), "", Main.class.getName(), SIntf.class.getName(), "-help");
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.startsWith("Usage: rmi2idl") && !new File(tmp.getRoot(), PKG + "SIntf.idl").exists());
    }
}
