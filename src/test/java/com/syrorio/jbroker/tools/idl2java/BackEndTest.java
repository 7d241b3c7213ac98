/*
 * Runs idl2java in this JVM through Main.compile on IDL written into a temporary folder, then
 * checks which Java sources and classes appear and what text they hold. The helpers file, all,
 * path, exists and read all resolve names against tmp.getRoot(), so a name such as
 * "out/M/Fwd.java" is relative to that root. Most runs pass -compile, so the generated Java must
 * also compile. stubAndSkeletonRoundTrip goes further: it compiles a servant against each
 * generator's output and calls it through a real ORB, loading it with a class loader over the
 * output folder.
 */
package com.syrorio.jbroker.tools.idl2java;

import static org.junit.Assert.*;

import com.syrorio.jbroker.tools.admin.ToolProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The idl2java back-end jobs: generated Java is compiled (-compile) in each test.
 */
public class BackEndTest {

    /**
     * A fresh root folder for each test method, deleted afterwards, so files from one test can
     * never satisfy another test's exists checks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Every construct, plus the cases the generators got wrong. */
    public static final String ALL =
        "#include \"base.idl\"\n" +
        "module M {\n" +
        "  const long C1 = (1 + 2) * 3 - 4 / 2 % 3;\n" +
        "  const double D = 1.5e3;\n  const fixed F = 12.34d;\n  const string S = \"ab\" \"cd\";\n" +
        "  const wstring WS = L\"w\";\n  const char CH = '\\n';\n  const wchar WC = L'x';\n  const boolean B = TRUE;\n" +
        "  typedef long Arr[2][C1];\n  typedef sequence<long> LSeq;\n  typedef sequence<string<5>, 10> BSeq;\n" +
        "  typedef wstring<4> BW;\n  typedef fixed<9,2> Money;\n  typedef LSeq LSeq2;\n" +
        "  enum Color { red, green, blue };\n" +
        "  struct St { long a; Color c; any x; Object o; ValueBase vb; wchar w; Money m; LSeq s; Arr ar;\n" +
        "    short sa[3]; sequence<sequence<St> > rec; Inc::Id i; };\n" +
        "  exception Ex { string why; };\n" +
        "  union U switch (Color) { case red: long l; case green: case blue: string s; };\n" +
        "  union U2 switch (long) { case C1: long a; case -1: short b; default: char c; };\n" +
        "  union U3 switch (short) { default: long d; };\n" +
        "  union U4 switch (boolean) { case TRUE: long arr[2]; case FALSE: St st; };\n" +
        "  native NT;\n  interface Fwd;\n  abstract interface AI { void op(); };\n" +
        "  local interface LI { long lop(in long a); };\n" +
        "  interface Base { readonly attribute long ro, ro2; attribute string rw; };\n" +
        "  interface Fwd : Base, AI {\n    const long IC = 5;\n    struct Inner { long x; };\n" +
        "    typedef sequence<Inner> InnerSeq;\n    oneway void ping(in long a);\n" +
        "    long f(in long a, out string b, inout St c) raises (Ex) context (\"x\", \"y*\");\n" +
        "    InnerSeq g(in Fwd other, in AI ai, inout Money m, out LSeq ls, in U u, out Arr ar, in BW bw);\n" +
        "    void h(in long class, out ValueBase vb, inout any a, in Object o, in Color col);\n  };\n" +
        "};\n" +
        "module M {\n#pragma prefix \"acme.com\"\n" +
        "  valuetype Box long;\n  valuetype SBox string;\n  valuetype StBox St;\n  valuetype SeqBox sequence<long>;\n" +
        "  abstract valuetype AV { void g(); };\n" +
        "  valuetype V1 { public long x; private string y; public V1 next; factory create(in long x); factory empty(); };\n" +
        "  valuetype V2 : truncatable V1 supports Base { public long z; attribute long att; long vop(in long q); };\n" +
        "  custom valuetype CV { };\n  valuetype V3 : AV { public short w; };\n" +
        "};\n";

    /**
     * Writes the text in the platform default charset under the root, first creating parent
     * folders so nested names such as "inc/base.idl" work. An existing file is overwritten.
     */
    File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Returns all.idl; callers must pass -I path("inc") so its #include resolves. Inc also
     * declares IS, whose class appears only when -genincluded is given (see options).
     */
    File all() throws Exception {
        file("inc/base.idl", "module Inc { typedef long Id; struct IS { long a; }; };\n");
        return file("all.idl", ALL);
    }

    /**
     * Path string for command-line arguments, whereas exists and read take root-relative names.
     */
    String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    boolean exists(String name) {
        return new File(tmp.getRoot(), name).exists();
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    /**
     * Runs in the same JVM, so the System.out swap in options captures its messages. Tests assert
     * true for a successful run.
     */
    boolean idl2java(String... args) throws Exception {
        return new Main().compile(args);
    }

    @Test
    public void everyConstructCompiles() throws Exception {
        String idl = all().getPath();
        // -ds sets the source output folder and -d the class folder. Each listed name needs both
        // files: for example, Fwd needs out/M/Fwd.java and cls/M/Fwd.class. FwdPackage/Inner is
        // the struct nested in interface Fwd.
        assertTrue(idl2java("-ds", path("out"), "-d", path("cls"), "-I", path("inc"), "-compile", idl));
        for (String c : new String[] { "Fwd", "FwdOperations", "FwdHelper", "FwdHolder", "_FwdStub", "_FwdImplBase",
                                       "_FwdTie", "St", "U4", "Ex", "Color", "V1", "V1ValueFactory", "V2DefaultFactory",
                                       "Box", "C1", "ArrHelper", "FwdPackage/Inner", "_AIStub", "LIOperations" }) {
            assertTrue(c, exists("out/M/" + c + ".java"));
            assertTrue(c, exists("cls/M/" + c + ".class"));
        }
        // Nothing is generated for the local interface's stub, for the abstract interface's
        // Operations type, or for the included module Inc without -genincluded.
        assertFalse(exists("out/M/_LIStub.java") || exists("out/M/AIOperations.java") || exists("out/Inc"));

        // With -nokeep the classes are still written, but no regular file is left in the source
        // folder. Files.walk counts only files, so empty directories may remain.
        assertTrue(idl2java("-ds", path("out2"), "-d", path("cls2"), "-I", path("inc"), "-compile", "-nokeep", idl));
        assertTrue(exists("cls2/M/_FwdStub.class"));
        assertEquals(0, Files.walk(new File(tmp.getRoot(), "out2").toPath()).filter(Files::isRegularFile).count());
    }

    @Test
    public void dynamicCompiles() throws Exception {
        // With -dynamic, the skeleton goes through DynamicImplementation and the stub sends each
        // call through a Request's invoke().
        assertTrue(idl2java("-dynamic", "-ds", path("out"), "-d", path("cls"), "-I", path("inc"), "-compile",
                            all().getPath()));
        assertTrue(read("out/M/_FwdImplBase.java").contains("extends org.omg.CORBA.DynamicImplementation"));
        assertTrue(read("out/M/_FwdStub.java").contains("_req.invoke();"));
        assertTrue(exists("cls/M/_FwdTie.class"));
    }

    @Test
    public void options() throws Exception {
        String idl = all().getPath();
        // Stdout is swapped for a buffer to catch the -verbose "creating:" lines. It is restored
        // in finally, so a failed run does not leave System.out redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            // -pkgprefix M com.acme puts module M under com/acme/M, and -genincluded also emits
            // Inc, hence cls/Inc/IS.class. The checks below expect no tie class, no
            // _servant_preinvoke in the stub and a setStubClass method in the helper.
            assertTrue(idl2java("-pkgprefix", "M", "com.acme", "-smartstubs", "-genincluded", "-notie", "-nolocal",
                                "-verbose", "-ds", path("out"), "-d", path("cls"), "-I", path("inc"), "-compile", idl));
        } finally {
            System.setOut(out);
        }
        assertTrue(b.toString(), b.toString().contains("creating: " + path("out/com/acme/M/Fwd.java")));
        assertTrue(exists("cls/com/acme/M/_FwdImplBase.class") && exists("cls/Inc/IS.class"));
        assertFalse(exists("out/com/acme/M/_FwdTie.java"));
        assertFalse(read("out/com/acme/M/_FwdStub.java").contains("_servant_preinvoke"));
        assertTrue(read("out/com/acme/M/FwdHelper.java").contains("public static void setStubClass("));

        // without -nostub's stub the helper does not compile, so only the files are checked
        assertTrue(idl2java("-nostub", "-noskel", "-ds", path("o2"), "-I", path("inc"), idl));
        // Without -genincluded Inc is skipped again, and without -smartstubs the helper has no
        // setStubClass.
        assertTrue(exists("o2/M/Fwd.java"));
        assertFalse(exists("o2/M/_FwdStub.java") || exists("o2/M/_FwdImplBase.java") || exists("o2/M/_FwdTie.java")
                    || exists("o2/Inc"));
        assertFalse(read("o2/M/FwdHelper.java").contains("setStubClass"));
    }

    @Test
    public void stubAndSkeletonRoundTrip() throws Exception {
        // an even digit count: GlassFish reads an Any's fixed<odd,s> short of its leading zero digit
        file("rt.idl", "#include \"orb.idl\"\nmodule RT {\n  struct Pt { long x; string name; };\n" +
             "  typedef sequence<Pt> PtSeq;\n  typedef fixed<10,2> Amount;\n  exception Bad { long code; };\n" +
             "  interface Calc { long add(in long a, out string s, inout Pt p, in PtSeq ps) raises (Bad);\n" +
             "    Amount twice(in Amount m);\n    CORBA::TypeCode kind(in any a); };\n};\n");
        // The servant is compiled separately against each generator's RT classes. run() connects
        // it to an ORB, narrows an object made from its own IOR string and makes every call
        // through the generated stub.
        File impl = file("Impl.java",
            "public class Impl extends RT._CalcImplBase {\n" +
            "  public int add(int a, org.omg.CORBA.StringHolder s, RT.PtHolder p, RT.Pt[] ps) throws RT.Bad {\n" +
            "    if (a < 0) throw new RT.Bad(a);\n" +
            "    s.value = \"n\" + ps.length;\n" +
            "    p.value = new RT.Pt(p.value.x + a, p.value.name + \"!\");\n" +
            "    return a + ps[1].x;\n  }\n" +
            "  public java.math.BigDecimal twice(java.math.BigDecimal m) { return m.add(m); }\n" +
            "  public org.omg.CORBA.TypeCode kind(org.omg.CORBA.Any a) { return a.type(); }\n" +
            "  public static String run() throws Exception {\n" +
            "    org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], null);\n" +
            "    try {\n" +
            "      Impl servant = new Impl();\n      orb.connect(servant);\n" +
            "      RT.Calc c = RT.CalcHelper.narrow(orb.string_to_object(orb.object_to_string(servant)));\n" +
            "      org.omg.CORBA.StringHolder s = new org.omg.CORBA.StringHolder();\n" +
            "      RT.PtHolder p = new RT.PtHolder(new RT.Pt(1, \"a\"));\n" +
            "      String r = c.add(2, s, p, new RT.Pt[] { new RT.Pt(3, \"b\"), new RT.Pt(4, \"c\") }) + \" \" + s.value\n" +
            "        + \" \" + p.value.x + \" \" + p.value.name;\n" +
            "      try { c.add(-5, s, p, new RT.Pt[0]); } catch (RT.Bad b) { r += \" bad\" + b.code; }\n" +
            "      org.omg.CORBA.Any a = orb.create_any();\n      RT.AmountHelper.insert(a, new java.math.BigDecimal(\"1.00\"));\n" +
            "      return r + \" \" + c.twice(new java.math.BigDecimal(\"1.25\")) + \" \" + c.kind(a).equal(RT.AmountHelper.type());\n" +
            "    } finally { orb.destroy(); }\n  }\n}\n");
        // orb.idl is found as a test resource, and its folder is passed to -I so #include
        // "orb.idl" resolves for CORBA::TypeCode.
        String orbIdl = new File(getClass().getResource("/idl/orb.idl").toURI()).getParent();
        // Each generator gets its own folder, used as both -ds and -d, so the servant compile and
        // the class loader see only that generator's classes.
        for (String gen : new String[] { "direct", "dynamic" }) {
            assertTrue(idl2java("-generator", gen, "-nolocal", "-I", orbIdl, "-ds", path(gen), "-d", path(gen), "-compile",
                                path("rt.idl")));
            // The generated folder comes first, then the test JVM's own classpath for the ORB and
            // test classes.
            String cp = path(gen) + File.pathSeparator + System.getProperty("java.class.path");
            // The system Java compiler returns 0 on success. Impl.class is written beside the
            // generated classes.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", cp, "-d",
                                                                     path(gen), impl.getPath()));
            // The parent is the test's loader, so classes not found in the folder come from it.
            // try-with-resources closes the loader after each generator.
            try (URLClassLoader l = new URLClassLoader(new URL[] { new File(path(gen)).toURI().toURL() },
                                                       getClass().getClassLoader())) {
                // Traced: add(2, ...) sets s to "n2" (two points), sets p to (1+2, "a!") and
                // returns 2+4=6. add(-5) throws Bad with code -5. twice(1.25) gives 2.50 at scale
                // 2, and the Any's type equals AmountHelper.type().
                assertEquals(gen, "6 n2 3 a! bad-5 2.50 true", l.loadClass("Impl").getMethod("run").invoke(null));
            }
        }
    }

    @Test
    public void generatorByName() throws Exception {
        file("g.idl", "interface G { void op(); };\n");
        // ToolProcess runs Main in a child JVM in the root, so the exit code and stderr of an
        // unknown generator name can be checked without ending this JVM.
        ToolProcess p = ToolProcess.run(tmp.getRoot(), "", Main.class.getName(), "-generator", "nosuch", "g.idl");
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.contains("nosuch"));
        // The run had no -ds and its working directory was the root, so a G.java there would mean
        // output was written despite the error.
        assertFalse(exists("G.java"));

        // A generator is accepted both by short name and by fully qualified class name. The direct
        // generator's skeleton uses InvokeHandler.
        assertTrue(idl2java("-generator", "dynamic", "-ds", path("d"), "-compile", "-d", path("d"), path("g.idl")));
        assertTrue(read("d/_GImplBase.java").contains("DynamicImplementation"));
        assertTrue(idl2java("-generator", "com.syrorio.jbroker.tools.idl2java.generators.direct.CodeGenerator",
                            "-ds", path("s"), "-compile", "-d", path("s"), path("g.idl")));
        assertTrue(read("s/_GImplBase.java").contains("InvokeHandler") && exists("s/_GImplBase.class"));
    }
}
