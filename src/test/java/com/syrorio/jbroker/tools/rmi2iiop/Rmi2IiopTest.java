/*
 * Tests rmi2iiop, the RMI-IIOP stub and tie generator, against sample sources compiled once into a
 * temporary folder shared by all tests. compileSamples writes each SOURCES entry into package
 * demo, compiles them with the system Java compiler and builds a loader over the result; rmi2iiop
 * then runs in this JVM with that loader as the thread context class loader. The main method is
 * the entry point of child JVMs that either run the generated stub and tie end to end or try the
 * multicast generator, whose outcome the tests read from exit code and streams. Operation names
 * and repository ids in generated code are compared with those the ORB itself computes.
 */
package com.syrorio.jbroker.tools.rmi2iiop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.corba.ee.impl.presentation.rmi.IDLNameTranslatorImpl;
import com.sun.corba.ee.impl.util.RepositoryId;
import com.sun.corba.ee.spi.presentation.rmi.IDLNameTranslator;
import com.syrorio.jbroker.tools.admin.ToolProcess;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Rmi2IiopTest {

    /**
     * One folder for the whole class, so cls and loader set in compileSamples stay valid for every
     * test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static File cls;
    static ClassLoader loader;

    /**
     * Pairs of simple class name and source body; compileSamples prepends "package demo;". Hello
     * covers the overloaded op, the leading underscore of _under, the nested serializable Point, a
     * nested exception subclass, and Shape, a non-remote interface whose method throws
     * RemoteException.
     */
    static final String[] SOURCES = {
        "Hello", "public interface Hello extends java.rmi.Remote {\n"
            + " int add(int a, int b) throws java.rmi.RemoteException, HelloException;\n"
            + " long twice(long v) throws java.rmi.RemoteException;\n"
            + " String greet(String s, double d) throws java.rmi.RemoteException;\n"
            + " int[] reverse(int[] a) throws java.rmi.RemoteException;\n"
            + " Point move(Point p) throws java.rmi.RemoteException;\n"
            + " Hello self() throws java.rmi.RemoteException;\n"
            + " String op(int i) throws java.rmi.RemoteException;\n"
            + " String op(String s) throws java.rmi.RemoteException;\n"
            + " boolean _under() throws java.rmi.RemoteException;\n"
            + " void fail(int how) throws java.rmi.RemoteException, HelloException, HelloException.SubException;\n"
            + " double area(Shape s) throws java.rmi.RemoteException;\n"
            + " class Point implements java.io.Serializable { public int x; } }",
        "Shape", "public interface Shape { double area() throws java.rmi.RemoteException, HelloException; }",
        "Bell", "public interface Bell extends java.rmi.Remote { void ring(int n) throws java.rmi.RemoteException; }",
        "HelloException", "public class HelloException extends Exception {"
            + " public HelloException(String s) { super(s); }\n"
            + " public static class SubException extends HelloException {"
            + " public SubException(String s) { super(s); } } }",
        "HelloImpl", "public class HelloImpl implements Hello {\n"
            + " public int add(int a, int b) { return a + b; }\n"
            + " public long twice(long v) { return 2 * v; }\n"
            + " public String greet(String s, double d) { return s + d; }\n"
            + " public int[] reverse(int[] a) { return new int[] {a[1], a[0]}; }\n"
            + " public Point move(Point p) { p.x++; return p; }\n"
            + " public Hello self() { return this; }\n"
            + " public String op(int i) { return \"int\" + i; }\n"
            + " public String op(String s) { return \"String\" + s; }\n"
            + " public boolean _under() { return true; }\n"
            + " public double area(Shape s) { return 0; }\n"
            + " public void fail(int how) throws HelloException {\n"
            + "  if (how == 1) throw new HelloException.SubException(\"sub\"); throw new HelloException(\"hello\"); } }",
        "Client", "public class Client { public static void main(String[] a) throws Exception {\n"
            + " org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(a, null);\n"
            + " HelloImpl impl = new HelloImpl();\n"
            + " javax.rmi.PortableRemoteObject.exportObject(impl);\n"
            + " javax.rmi.CORBA.Tie tie = javax.rmi.CORBA.Util.getTie(impl);\n"
            + " tie.orb(orb);\n"
            + " Hello h = (Hello) javax.rmi.PortableRemoteObject.narrow(\n"
            + "   orb.string_to_object(orb.object_to_string(tie.thisObject())), Hello.class);\n"
            + " Hello.Point p = new Hello.Point(); p.x = 1;\n"
            + " String r = tie.getClass().getName() + \" \" + h.getClass().getName() + \" \" + h.add(2, 3)\n"
            + "  + \" \" + h.twice(1L << 40) + \" \" + h.greet(\"x\", 0.5) + \" \" + h.reverse(new int[] {1, 2})[0]\n"
            + "  + \" \" + h.move(p).x + \" \" + h.self().op(7) + \" \" + h.op(\"s\") + \" \" + h._under();\n"
            + " for (int i = 0; i < 3; i++) try { if (i < 2) h.fail(i); else h.reverse(new int[1]); }\n"
            + "  catch (Exception e) { r += \" \" + e.getClass().getName() + \":\" + e.getMessage(); }\n"
            + " System.out.println(r); orb.shutdown(false); } }",
    };

    @BeforeClass
    public static void compileSamples() throws Exception {
        cls = tmp.newFolder("classes");
        File src = tmp.newFolder("src");
        Vector args = new Vector();
        // Turns off annotation processing, so nothing found on the test classpath runs during this
        // compile.
        args.add("-proc:none");
        args.add("-d");
        args.add(cls.getPath());
        args.add("-cp");
        // The test classpath lets the sources resolve the javax.rmi and org.omg classes they use.
        args.add(System.getProperty("java.class.path"));
        // Steps by two over the name and body pairs; an odd-length SOURCES would overrun the
        // array.
        for (int i = 0; i < SOURCES.length; i += 2) {
            File f = new File(src, SOURCES[i] + ".java");
            Files.writeString(f.toPath(), "package demo;\n" + SOURCES[i + 1]);
            args.add(f.getPath());
        }
        // run returns 0 on success; the null streams leave the compiler on the standard input,
        // output and error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                                                                 (String[]) args.toArray(new String[0])));
        // The default parent is the system class loader, so demo classes resolve the ORB classes
        // from the test classpath.
        loader = new URLClassLoader(new URL[] {cls.toURI().toURL()});
    }

    /**
     * The demo classes are only reachable through loader, so it is installed as context class
     * loader for the compile; the finally restores the previous loader even when compile throws.
     */
    static boolean rmi2iiop(String... args) throws Exception {
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        t.setContextClassLoader(loader);
        try {
            return new Main().compile(args);
        } finally {
            t.setContextClassLoader(old);
        }
    }

    /**
     * Generated files sit under demo/ below the output root.
     */
    static String read(File dir, String name) throws Exception {
        return Files.readString(new File(dir, "demo/" + name).toPath());
    }

    /** Child JVM: "run <dir>" runs demo.Client; "multicast <dir>" tries the multicast generator. */
    public static void main(String[] a) throws Exception {
        // Set before any ORB starts; the run test expects the narrowed reference to be the
        // generated demo._Hello_Stub.
        System.setProperty("com.sun.corba.ee.ORBUseDynamicStub", "false");
        // a[1] must hold both the compiled samples and the generated stub and tie classes.
        ClassLoader l = new URLClassLoader(new URL[] {new File(a[1]).toURI().toURL()});
        Thread.currentThread().setContextClassLoader(l);
        if (a[0].equals("run")) {
            // The cast to Object passes the empty array as the single main argument instead of
            // spreading it as varargs.
            l.loadClass("demo.Client").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } else {
            Hashtable options = new Hashtable();
            options.put("ds", a[1]);
            Main.compile(l.loadClass("demo.Hello"), new com.syrorio.jbroker.tools.rmi2iiop.multicast.CodeGenerator(),
                         options, new Vector());
        }
    }

    @Test
    public void writesCompilesAndRemovesStubAndTie() throws Exception {
        File out = tmp.newFolder();
        // With neither -keep nor -nocompile the generated sources are compiled and then removed;
        // -classpath lets that compile find the demo classes.
        assertTrue(rmi2iiop("-ds", out.getPath(), "-classpath", cls.getPath(), "demo.HelloImpl"));
        assertTrue(new File(out, "demo/_Hello_Stub.class").exists());
        assertTrue(new File(out, "demo/_HelloImpl_Tie.class").exists());
        assertFalse(new File(out, "demo/_Hello_Stub.java").exists());

        File kept = tmp.newFolder();
        assertTrue(rmi2iiop("-ds", kept.getPath(), "-classpath", cls.getPath(), "-keep", "demo.HelloImpl"));
        // -keep retains the sources; by default the stub contains the local-call path marked by
        // _servant_preinvoke.
        assertTrue(read(kept, "_Hello_Stub.java").contains("_servant_preinvoke"));
        assertTrue(new File(kept, "demo/_HelloImpl_Tie.class").exists());

        File only = tmp.newFolder();
        // -nocompile leaves only sources, and -nolocal drops the local-call path from the stub.
        assertTrue(rmi2iiop("-ds", only.getPath(), "-nocompile", "-nolocal", "demo.HelloImpl"));
        assertFalse(read(only, "_Hello_Stub.java").contains("_servant_preinvoke"));
        assertTrue(new File(only, "demo/_HelloImpl_Tie.java").exists());
        assertFalse(new File(only, "demo/_HelloImpl_Tie.class").exists());
    }

    @Test
    public void stubAndTieCarryCallsAndExceptions() throws Exception {
        File dir = tmp.newFolder();
        // Generated classes and the samples must share the one directory the child JVM loads from.
        copy(cls, dir);
        assertTrue(rmi2iiop("-ds", dir.getPath(), "-classpath", dir.getPath(), "-nolocal", "demo.HelloImpl"));
        ToolProcess p = ToolProcess.run(null, "", Rmi2IiopTest.class.getName(), "run", dir.getPath());
        // Worked values: add(2, 3) is 5, twice(1L << 40) is 2^41 = 2199023255552, greet gives
        // x0.5, reverse of {1, 2} starts with 2, move raises x from 1 to 2, op picks int7 and
        // Strings. The loop then gets HelloException for fail(0), SubException for fail(1), and
        // for i = 2 reverse reads a[1] of a one-element array, whose exception travels back
        // through the tie.
        assertEquals(p.err, "demo._HelloImpl_Tie demo._Hello_Stub 5 2199023255552 x0.5 2 2 int7 Strings true"
                     + " demo.HelloException:hello demo.HelloException$SubException:sub java.lang.ArrayIndexOutOfBoundsException:Index 1 out of bounds for length 1",
                     p.out.trim());
    }

    /**
     * Recursive; Files.copy refuses an existing target, so the destination has to be a fresh
     * folder.
     */
    static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) { t.mkdirs(); copy(f, t); }
            else Files.copy(f.toPath(), t.toPath());
        }
    }

    @Test
    public void errorsPrintAMessageAndExit1() throws Exception {
        String main = Main.class.getName();
        ToolProcess p = ToolProcess.run(null, "", main);
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.startsWith("Usage: rmi2iiop") && p.err.contains("-localnocopy"));
        p = ToolProcess.run(null, "", main, "no.such.Impl");
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.contains("unable to find class no.such.Impl"));
        // String implements no remote interface, so the tool rejects it.
        p = ToolProcess.run(null, "", main, "java.lang.String");
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.contains("java.lang.String does not implement java.rmi.Remote"));
    }

    @Test
    public void poaAndMulticastStopAtTheLicenceButTheirGeneratorsWork() throws Exception {
        // Both options are refused before the class is examined, with a message naming extend-mp.
        for (String option : new String[] {"-poa", "-multicast"}) {
            ToolProcess p = ToolProcess.run(null, "", Main.class.getName(), option, "java.lang.String");
            assertEquals(1, p.exitCode);
            assertTrue(p.err, p.err.contains("extend-mp"));
        }
        File dir = tmp.newFolder();
        // Calling Main.compile with a generator object skips the option check; both calls share
        // the options and the files vector.
        Hashtable options = new Hashtable();
        options.put("ds", dir.getPath());
        Vector files = new Vector();
        assertTrue(Main.compile(loader.loadClass("demo.Hello"), new com.syrorio.jbroker.tools.rmi2iiop.poa.CodeGenerator(),
                                options, files));
        assertTrue(Main.compile(loader.loadClass("demo.Bell"),
                                new com.syrorio.jbroker.tools.rmi2iiop.multicast.CodeGenerator(), options, files));
        assertTrue(read(dir, "HelloPOATie.java").contains("class HelloPOATie extends demo.HelloPOA"));
        assertTrue(read(dir, "HelloPOA.java").contains("public abstract class HelloPOA extends org.omg.PortableServer.Servant"));
        assertTrue(read(dir, "BellMOATie.java").contains("class BellMOATie extends demo.BellMOA"));
        assertTrue(read(dir, "BellMOA.java").contains("method.equals(\"ring\")"));

        // In a child JVM the multicast generator rejects Hello, since twice returns a value and
        // fail throws HelloException, and the process exits with 1.
        ToolProcess p = ToolProcess.run(null, "", Rmi2IiopTest.class.getName(), "multicast", cls.getPath());
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.contains("method twice of demo.Hello returns a value")
                   && p.err.contains("method fail of demo.Hello throws an exception other than java.rmi.RemoteException")
                   && p.err.contains("demo.Hello cannot be used for multicast"));
    }

    @Test
    public void operationNamesAndRepositoryIdsAreThoseOfTheOrb() throws Exception {
        File dir = tmp.newFolder();
        assertTrue(rmi2iiop("-ds", dir.getPath(), "-nocompile", "demo.HelloImpl"));
        String stub = read(dir, "_Hello_Stub.java"), tie = read(dir, "_HelloImpl_Tie.java");
        Class hello = loader.loadClass("demo.Hello");

        // The ORB's own translator gives the expected IDL names: overloads gain a suffix for their
        // parameter type, and a leading underscore gains a J prefix.
        IDLNameTranslator names = IDLNameTranslatorImpl.get(new Class[] {hello});
        TreeSet expected = new TreeSet();
        for (int i = 0; i < names.getMethods().length; i++) expected.add(names.getIDLName(names.getMethods()[i]));
        assertTrue(expected.contains("op__long") && expected.contains("op__CORBA_WStringValue")
                   && expected.contains("J_under"));
        // Stub requests and tie dispatch must use exactly the same names; comparing TreeSets
        // ignores order and duplicates.
        assertEquals(expected, strings(stub, "_request\\(\"([^\"]*)\""));
        assertEquals(expected, strings(tie, "method.equals\\(\"([^\"]*)\"\\)"));

        // Shape's method throws RemoteException, among others: an abstract interface, marshalled as the ORB does
        assertTrue(stub.contains("javax.rmi.CORBA.Util.writeAbstractObject(out, _arg0);"));
        assertTrue(tie.contains("(demo.Shape) in.read_abstract_interface(demo.Shape.class);"));

        String id = "\"" + RepositoryId.createForAnyType(hello) + "\"";
        assertTrue(stub.contains(id) && tie.contains(id));
        for (String e : new String[] {"demo.HelloException", "demo.HelloException$SubException"}) {
            // Exception ids come from the ORB; the stub matches the id read from a reply, and the
            // tie writes that id before the exception.
            id = "\"" + IDLNameTranslatorImpl.getExceptionId(loader.loadClass(e)) + "\"";
            assertTrue(e, stub.contains("id.equals(" + id + ")") && tie.contains("out.write_string(" + id + ")"));
        }
    }

    /**
     * Collects capture group 1 of every match, sorted and without duplicates.
     */
    static TreeSet strings(String text, String regex) {
        TreeSet set = new TreeSet();
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find(); ) set.add(m.group(1));
        return set;
    }
}
