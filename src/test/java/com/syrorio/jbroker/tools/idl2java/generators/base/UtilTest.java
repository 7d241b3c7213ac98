/*
 * Checks the static helpers in Util that the generators share: Java keyword mapping, package and
 * repository-ID naming, and the Java text emitted to marshal, describe and hold typedef'd
 * sequences and arrays. parse builds an AST from IDL in a fresh temp file. compile also runs the
 * direct generator and the project's Compiler into the temp root and returns a loader over it, so
 * generated Helper methods can be invoked. typedef wraps a named typedef in a bare ASTType, the
 * form the Util generation methods take.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import static org.junit.Assert.*;

import com.syrorio.jbroker.tools.idl2java.ast.*;
import com.syrorio.jbroker.tools.idl2java.generators.direct.CodeGenerator;
import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.javac.Compiler;
import com.syrorio.jbroker.util.Formatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public class UtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call writes a new temp file, so several parses in one test do not clash; 0 means no
     * parse errors.
     */
    ASTModule parse(String text) throws Exception {
        File idl = tmp.newFile();
        Files.write(idl.toPath(), text.getBytes());
        IDLParser parser = IDLParser.createParser(idl.getPath(), idl.getPath());
        assertEquals(0, parser.parse(new PrintWriter(System.out)));
        return parser.getRootModule();
    }

    /** Generates with the direct generator and compiles into the same folder. */
    URLClassLoader compile(String text) throws Exception {
        Hashtable options = new Hashtable();
        options.put("destDir", tmp.getRoot());
        options.put("d", tmp.getRoot().getPath());
        Vector files = new Vector();
        new CodeGenerator().generate(parse(text), options, files);
        assertTrue(new Compiler().compile(options, files));
        // The caller must close the loader. Its parent is the test's loader, so classes not found
        // in the root come from there.
        return new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }, getClass().getClassLoader());
    }

    /**
     * The cast fails if the named member is not a typedef.
     */
    static ASTType typedef(ASTScope scope, String name) {
        ASTType t = new ASTType(null);
        t.setTypedef((ASTTypedef) scope.getMember(name));
        return t;
    }

    @Test
    public void keywordMapping() throws Exception {
        // Only exact lower-case Java keywords get a leading underscore; Class is not a keyword.
        assertEquals("_class", Util.mapJavaKeyword("class"));
        assertEquals("_null", Util.mapJavaKeyword("null"));
        assertEquals("Class", Util.mapJavaKeyword("Class"));
        // Nearly every IDL name here is a Java keyword, so the sources compile only if each one is
        // mapped. The loader is closed at once.
        compile("module package { struct final { long int; }; exception throws { string new; };\n" +
                "  interface this { final new(in long class, out final import) raises (throws); attribute long int; };\n" +
                "  enum E { a, b }; union switch_ switch (E) { case a: long static; default: string do; }; };\n").close();
        // Module package becomes package _package and interface this becomes _this. The stub name
        // _<name>Stub then yields __thisStub.
        assertTrue(new File(tmp.getRoot(), "_package/_this.class").exists());
        assertTrue(new File(tmp.getRoot(), "_package/__thisStub.class").exists());
    }

    @Test
    public void packagesAndRepositoryIds() throws Exception {
        ASTModule root = parse("#pragma prefix \"acme.com\"\n" +
                               "module A { interface I { struct S { long x; }; const long C = 1; }; typedef long T; };\n" +
                               "#pragma ID A::T \"IDL:custom/T:9.9\"\n#pragma version A::I 2.0\n");
        ASTModule a = (ASTModule) root.getMember("A");
        ASTInterface i = (ASTInterface) a.getMember("I");
        ASTNode s = i.getMember("S");
        assertEquals("", Util.getPackageName(a));
        assertEquals("A", Util.getPackageName(i));
        assertEquals("A.IPackage.S", Util.getFullName(s));
        assertEquals("A.I", Util.getInterfaceName(i));
        assertEquals("IDL:acme.com/A/I:2.0", Util.getRepositoryId(i));
        assertEquals("IDL:acme.com/A/I/S:2.0", Util.getRepositoryId(s));
        assertEquals("IDL:custom/T:9.9", Util.getRepositoryId(a.getMember("T")));
        // After this call, full names of A's members and nested types gain the com.x prefix.
        a.setJavaPackage("com.x", true);
        assertEquals("com.x.A.IPackage.S", Util.getFullName(s));
        assertEquals("com.x.A.T", Util.getFullName(a.getMember("T")));
    }

    @Test
    public void typedefExpansion() throws Exception {
        // LS is a sequence of at most 3 longs, LS2 an alias of LS, and Grid a 2 by 3 array of
        // shorts.
        ASTModule root = parse("typedef sequence<long, 3> LS; typedef LS LS2; typedef short Grid[2][3];\n");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Formatter f = new Formatter(b);
        Util.generateRead(f, typedef(root, "LS"), "r");
        f.flush();
        String read = b.toString();
        // LS is read inline: the length is read as a ulong, a length above 3 raises MARSHAL, and
        // each element is read in a loop with no Helper call.
        assertTrue(read, read.contains("_is.read_ulong()") && read.contains("> 3) throw new org.omg.CORBA.MARSHAL()")
                   && read.contains("r[_i0] = _is.read_long();") && !read.contains("Helper"));
        b.reset();
        Util.generateRead(f, typedef(root, "LS2"), "r");
        Util.generateWriteCall(f, typedef(root, "LS2"), "v");
        Util.generateWrite(f, typedef(root, "Grid"), "g");
        f.flush();
        String grid = "_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_short)";
        // For LS2, generateRead calls LSHelper, the helper of the type it aliases, while
        // generateWriteCall calls LS2Helper. Grid's write expands into one nested loop per
        // dimension, with indices _i0 and _i1.
        assertTrue(b.toString(), b.toString().startsWith("r = LSHelper.read(_is);\nLS2Helper.write(_os, v);\n"
            + "for (int _i0 = 0; _i0 < 2; _i0++) {\n    for (int _i1 = 0; _i1 < 3; _i1++) {\n"
            + "        _os.write_short(g[_i0][_i1]);"));
        // LS's TypeCode is built inline with bound 3. For LS2, generateTypeCode defers to LSHelper
        // while getTypeCode names LS2's own helper. Grid nests array TypeCodes with the outer
        // dimension 2 first.
        assertEquals("_orb().create_sequence_tc(3, _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long))",
                     Util.generateTypeCode(typedef(root, "LS")));
        assertEquals("LSHelper.type()", Util.generateTypeCode(typedef(root, "LS2")));
        assertEquals("LS2Helper.type()", Util.getTypeCode(typedef(root, "LS2")));
        assertEquals("_orb().create_array_tc(2, _orb().create_array_tc(3, " + grid + "))",
                     Util.generateTypeCode(typedef(root, "Grid")));
        // Each array dimension adds one pair of brackets.
        assertEquals("short[][]", Util.toJavaType(typedef(root, "Grid")));
        assertEquals("LS2Holder", Util.generateHolderName(typedef(root, "LS2")));
        assertEquals("x = LS2Helper.extract(a);", Util.generateExtractAnyString(typedef(root, "LS2"), "a", "x"));
    }

    @Test
    public void recursiveTypeCodes() throws Exception {
        // Node holds a sequence of itself and VN a member of its own type, so both helpers must
        // build recursive TypeCodes.
        try (URLClassLoader l = compile("struct Node { long v; sequence<Node> kids; };\n" +
                                        "valuetype VN { public long v; public VN next; };\n")) {
            TypeCode node = (TypeCode) l.loadClass("NodeHelper").getMethod("type").invoke(null);
            assertEquals(TCKind.tk_struct, node.kind());
            // Member 1 is kids; its element resolves to a struct TypeCode carrying Node's
            // repository ID.
            TypeCode kid = node.member_type(1).content_type();
            assertEquals(TCKind.tk_struct, kid.kind());
            assertEquals("IDL:Node:1.0", kid.id());
            TypeCode vn = (TypeCode) l.loadClass("VNHelper").getMethod("type").invoke(null);
            assertEquals(TCKind.tk_value, vn.kind());
            // Member 1 of VN is next, a value TypeCode with VN's ID.
            assertEquals("IDL:VN:1.0", vn.member_type(1).id());
            assertEquals(TCKind.tk_value, vn.member_type(1).kind());
        }
    }
}
