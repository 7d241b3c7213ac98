/*
 * Runs idl2java end to end in a child JVM through ToolProcess, with the temporary root as working
 * directory, so relative names such as "all.idl" and "inc" resolve there. Each test writes IDL
 * with write, runs a front-end mode, and checks the exit code and the exact start of the messages.
 * Parse errors go to stdout and preprocessor errors to stderr, each starting with the file name
 * and giving line and column. -cpponly leaves a name.idl.temp file, and -parseonly leaves none.
 */
package com.syrorio.jbroker.tools.idl2java;

import static org.junit.Assert.*;

import com.syrorio.jbroker.tools.admin.ToolProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The idl2java jobs, run through Main in a child JVM as bin/idl2java runs it.
 */
public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Returns the finished process with its exit code and captured out and err text.
     */
    private ToolProcess idl2java(String... args) throws Exception {
        return ToolProcess.run(tmp.getRoot(), "", Main.class.getName(), args);
    }

    static final String EVERY_CONSTRUCT =
        "#include \"base.idl\"\n" +
        "#ifdef EXTRA\n" +
        "module Extra { typedef Inc::Id X; };\n" +
        "#endif\n" +
        "/** the module */\n" +
        "module M {\n" +
        "  const long C1 = (1 + 2) * 3 - 4 / 2 % 3;\n" +
        "  const long C2 = (C1 << 2) >> 1 | 0x10 & ~0 ^ 07;\n" +
        "  const double D = 1.5e3 + .5;\n" +
        "  const fixed F = 12.34d;\n" +
        "  const string S = \"ab\" \"cd\";\n" +
        "  const wstring WS = L\"wide\";\n" +
        "  const char CH = '\\n';\n" +
        "  const wchar WC = L'x';\n" +
        "  const boolean B = TRUE;\n" +
        "  typedef long Arr[2][C1];\n" +
        "  typedef sequence<long> LSeq;\n" +
        "  typedef sequence<string<5>, 10> BSeq;\n" +
        "  typedef wstring<4> BW;\n" +
        "  typedef fixed<9,2> Money;\n" +
        "  enum Color { red, green, blue };\n" +
        "  struct St { long a; Color c; any x; Object o; ValueBase vb; wchar w; };\n" +
        "  exception Ex { string why; };\n" +
        "  union U switch (Color) { case red: long l; case green: case blue: string s; };\n" +
        "  union U2 switch (long) { case C1: long a; case -1: short b; default: char c; };\n" +
        "  native NT;\n" +
        "  interface Fwd;\n" +
        "  abstract interface AI { void op(); };\n" +
        "  local interface LI { };\n" +
        "  interface Base { readonly attribute long ro, ro2; attribute string rw; };\n" +
        "  interface Fwd : Base, AI {\n" +
        "    oneway void ping(in long a);\n" +
        "    long f(in long a, out string b, inout St c) raises (Ex) context (\"x\", \"y*\");\n" +
        "  };\n" +
        "};\n" +
        "module M {\n" +
        "#pragma prefix \"acme.com\"\n" +
        "  valuetype Box long;\n" +
        "  abstract valuetype AV { void g(); };\n" +
        "  valuetype V1 { public long x; private string y; factory create(in long x); };\n" +
        "  valuetype V2 : truncatable V1 supports Base { public long z; };\n" +
        "  custom valuetype CV { };\n" +
        "};\n" +
        "#pragma ID M::St \"IDL:my/St:1.0\"\n" +
        "#pragma version M::U 2.1\n";

    @Test
    public void parseOnlyAcceptsEveryConstruct() throws Exception {
        write("all.idl", EVERY_CONSTRUCT);
        write("inc/base.idl", "module Inc { typedef long Id; };\n");
        // -I inc is relative because the child runs in the root.
        ToolProcess p = idl2java("-parseonly", "-I", "inc", "-D", "EXTRA", "all.idl");
        assertEquals(p.out + p.err, 0, p.exitCode);
        // No temp file is left behind, unlike the -cpponly runs below.
        assertFalse(new File(tmp.getRoot(), "all.idl.temp").exists());
    }

    @Test
    public void errorsNameFileAndPosition() throws Exception {
        write("syntax.idl", "module A {\n  struct S { long a; }\n};\n");
        ToolProcess p = idl2java("-parseonly", "syntax.idl");
        assertEquals(1, p.exitCode);
        assertTrue(p.out, p.out.startsWith("syntax.idl:Encountered \"}\" at line 3, column 1."));

        write("semantic.idl", "const long X = 1;\nconst long x = 2;\n");
        p = idl2java("-parseonly", "semantic.idl");
        assertEquals(1, p.exitCode);
        assertTrue(p.out, p.out.startsWith("semantic.idl:Attempt to redefine \"x\", at line 2, column 12"));

        write("top.idl", "#include \"inc.idl\"\ntypedef long T;\n");
        write("inc.idl", "typedef long A;\n\ntypedef Nope B;\n");
        p = idl2java("-parseonly", "top.idl");
        assertEquals(1, p.exitCode);
        assertTrue(p.out, p.out.startsWith("inc.idl:unable to resolve scoped name \"Nope\", at line 3, column 9"));
    }

    @Test
    public void cppOnlyLeavesTempFile() throws Exception {
        write("f.idl", "#ifdef NO\nbad;\n#endif\ntypedef long T;\n");
        ToolProcess p = idl2java("-cpponly", "f.idl");
        assertEquals(p.err, 0, p.exitCode);
        String temp = new String(Files.readAllBytes(new File(tmp.getRoot(), "f.idl.temp").toPath()));
        assertTrue(temp, temp.startsWith("#line 1 \"f.idl\"") && temp.contains("#line 4 \"f.idl\"") && !temp.contains("bad"));

        // #foo is no known directive; preprocessor errors go to stderr, unlike the parser errors
        // above.
        write("d.idl", "typedef long T;\n#foo\n");
        p = idl2java("-cpponly", "d.idl");
        assertEquals(1, p.exitCode);
        assertEquals("d.idl:unknown directive, at line 2", p.err.trim());

        // An unclosed #ifdef is reported at the line that opened it, and nothing reaches stdout.
        write("u.idl", "#ifdef X\n");
        p = idl2java("-cpponly", "u.idl");
        assertEquals(1, p.exitCode);
        assertEquals("", p.out);
        assertEquals("u.idl:unexpected end of file, #endif missing, at line 1", p.err.trim());

        // r.idl and r2.idl include each other; the cycle is caught at the #include on r2.idl's
        // second line.
        write("r.idl", "#include \"r2.idl\"\n");
        write("r2.idl", "\n#include \"r.idl\"\n");
        p = idl2java("-cpponly", "r.idl");
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.startsWith("r2.idl:recursive #include, at line 2"));
    }

    @Test
    public void noArgumentsPrintsUsage() throws Exception {
        // With no arguments, usage goes to stderr with exit code 1. Each option is listed after
        // four spaces and followed by a space.
        ToolProcess p = idl2java();
        assertEquals(1, p.exitCode);
        assertTrue(p.err, p.err.startsWith("Usage: idl2java [options] <idl files>"));
        for (String option : new String[] {"-ds", "-pkgprefix", "-genincluded", "-I", "-D", "-parseonly", "-cpponly", "-nolocal"})
            assertTrue(option, p.err.contains("    " + option + " "));
    }
}
