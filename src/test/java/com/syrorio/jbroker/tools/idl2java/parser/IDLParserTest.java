/*
 * Exercises IDLParser and its token manager on text framed the way the preprocessor frames it.
 * parse adds a #line marker naming f.idl, writes the text to a temp file and keeps everything the
 * parser printed in errors. The count returned must be 0 when nothing was printed and exactly 1
 * otherwise, so each assertError case must produce a single error. member walks a scoped name from
 * the root module, and kind lexes the first token of a string.
 */
package com.syrorio.jbroker.tools.idl2java.parser;

import static org.junit.Assert.*;

import com.syrorio.jbroker.tools.idl2java.ast.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parser rules the idl2java jobs rest on, on preprocessed text as PreProcessor writes it.
 */
public class IDLParserTest implements IDLParserConstants {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Text printed by the last parse; empty when it succeeded.
     */
    private String errors;

    private IDLParser parse(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("#line 1 \"f.idl\"\n" + text + "#pragma prefix \"\"\n").getBytes());
        IDLParser p = IDLParser.createParser(f.getPath(), "f.idl");
        StringWriter out = new StringWriter();
        int count = p.parse(new PrintWriter(out));
        errors = out.toString();
        assertEquals(errors, errors.isEmpty() ? 0 : 1, count);
        return p;
    }

    private void assertError(String text, String message) throws Exception {
        parse(text);
        assertTrue(errors, errors.startsWith("f.idl:" + message));
    }

    /**
     * A missing name yields null, and a further step then throws.
     */
    private static ASTNode member(IDLParser p, String... path) {
        ASTNode n = p.getRootModule();
        for (String name : path)
            n = ((ASTScope) n).getMember(name);
        return n;
    }

    /**
     * Uses a parser over a StringReader with no file behind it; only the first token's kind is
     * read.
     */
    private static int kind(String text) throws Exception {
        return new IDLParser(new StringReader(text)).getNextToken().kind;
    }

    @Test
    public void tokensLexToTheKeptConstants() throws Exception {
        // Every token kind has an entry in the literal image table.
        assertEquals(tokenImage.length, IDLParserTokenManager.jjstrLiteralImages.length);
        // Each kind from ABSTRACT through 93 must lex back to itself. tokenImage entries carry
        // quotes, which are stripped first.
        for (int k = ABSTRACT; k <= 93; k++)
            assertEquals(tokenImage[k], k, kind(tokenImage[k].substring(1, tokenImage[k].length() - 1)));
        // Pairs of sample text and expected kind. A leading 0 makes an octal literal and a d or D
        // suffix a fixed literal. 1.5 and .5e2 are FLOATONE, while 1e3, which has no point, is
        // FLOATTWO.
        Object[] literals = {"_a1", IDENTIFIER, "0", OCTALINT, "017", OCTALINT, "12", DECIMALINT, "0x1F", HEXADECIMALINT,
            "1.5", FLOATONE, ".5e2", FLOATONE, "1e3", FLOATTWO, "'a'", CHARACTER, "L'\\n'", CHARACTER,
            "\"s\"", STRING, "L\"s\"", STRING, "1.5d", FIXED1, "15D", FIXED2};
        for (int i = 0; i < literals.length; i += 2)
            assertEquals((String) literals[i], literals[i + 1], kind((String) literals[i]));
        // The order of the lexical states is fixed, with IN_PRAGMA at index 7.
        String[] states = {"DEFAULT", "IN_SINGLE_LINE_COMMENT", "IN_FORMAL_COMMENT", "IN_MULTI_LINE_COMMENT",
            "LINE_NUMBER", "FILE_NAME", "AFTER_LINE_DIRECTIVE", "IN_PRAGMA"};
        assertArrayEquals(states, IDLParserTokenManager.lexStateNames);
        assertEquals(IN_PRAGMA, 7);
        // Each comment is attached as a special token to the token after it, with its own kind.
        assertEquals(FORMAL_COMMENT, new IDLParser(new StringReader("/** c */ x")).getNextToken().specialToken.kind);
        assertEquals(MULTI_LINE_COMMENT, new IDLParser(new StringReader("/* c */ x")).getNextToken().specialToken.kind);
        assertEquals(SINGLE_LINE_COMMENT, new IDLParser(new StringReader("// c\nx")).getNextToken().specialToken.kind);

        // Formal comments are kept on the AST node that follows them, including members inside an
        // interface.
        IDLParser p = parse("/** doc */\ninterface I { /** op */ void f(); };\n");
        assertEquals("/** doc */", member(p, "I").getFormalComment());
        assertEquals("/** op */", member(p, "I", "f").getFormalComment());
    }

    @Test
    public void lineDirectivesSetLineAndFile() throws Exception {
        // Each #line switches the file name recorded on the definitions after it, while the root
        // keeps f.idl.
        IDLParser p = parse("module A {\n#line 1 \"inc.idl\"\n  typedef long T;\n#line 3 \"f.idl\"\n  typedef long U;\n};\n");
        assertEquals("f.idl", p.getRootModule().getFileName());
        assertEquals("inc.idl", member(p, "A", "T").getFileName());
        assertEquals("f.idl", member(p, "A", "U").getFileName());

        parse("#line 7 \"g.idl\"\r\n\r\n  typedef X Y;\r\n");
        assertTrue(errors, errors.startsWith("g.idl:unable to resolve scoped name \"X\", at line 8, column 11"));
        // A #line without a file name keeps f.idl and only resets the line.
        assertError("#line 20\ntypedef X Y;\n", "unable to resolve scoped name \"X\", at line 20, column 9");
        assertError("\n  $", "Lexical error at line 2, column 3.");
    }

    @Test
    public void constantExpressions() throws Exception {
        IDLParser p = parse("const long C1 = (1 + 2) * 3 - 4 / 2 % 3;\n" +
            "const long C2 = (C1 << 2) >> 1 | 0x10 & ~0 ^ 07;\n" +
            "const short N = -C1;\n" +
            "const double D = 1.5e3 + .5;\n" +
            "const fixed F = 12.34d * 2.0d;\n" +
            "const string S = \"ab\" \"cd\";\n" +
            "const wchar W = L'\\x41';\n" +
            "enum E { a, b };\n" +
            "union U switch (long) { case -1: long x; case C1 + 1: short y; };\n" +
            "union V switch (E) { case b: long z; };\n" +
            "typedef long L1;\ntypedef L1 L2;\nconst L2 K = 5;\nunion UL switch (L2) { case K: long w; default: short d; };\n");
        // C1 is 9 - (4/2)%3 = 7. C2 is (7<<2)>>1 = 14, then 0x10 & ~0 = 16, 16 ^ 7 = 23, and 14 |
        // 23 = 31.
        assertEquals(7, ((ASTConstant) member(p, "C1")).getLiteral().getLongValue());
        assertEquals(31, ((ASTConstant) member(p, "C2")).getLiteral().getLongValue());
        assertEquals("-7", ((ASTConstant) member(p, "N")).getLiteral().getImage());
        assertEquals(1500.5, ((ASTConstant) member(p, "D")).getLiteral().getDoubleValue(), 0);
        // 12.34 times 2.0 gives 24.680, whose scale 3 is the sum of the operand scales.
        assertEquals("24.680", ((ASTConstant) member(p, "F")).getLiteral().getFixedValue().toString());
        // Adjacent string literals are kept as Java concatenation text.
        assertEquals("\"ab\" + \"cd\"", ((ASTConstant) member(p, "S")).getLiteral().getStringValue());
        ASTLiteral w = ((ASTConstant) member(p, "W")).getLiteral();
        // The image keeps the escape as written without the L, while the char value is decoded.
        assertEquals("'\\x41'", w.getImage());
        assertEquals('A', w.getCharValue());
        ASTCase[] cases = ((ASTUnion) member(p, "U")).getAllCases();
        assertEquals("-1", cases[0].getCaseValue().getImage());
        // C1 + 1 folds to 8.
        assertEquals("8", cases[1].getCaseValue().getImage());
        // An enum label is the enumerator node itself, found at root scope beside E.
        assertSame(member(p, "b"), ((ASTUnion) member(p, "V")).getAllCases()[0].getCaseValue());
        // A discriminator typed through two typedefs to long accepts the constant K, and its value
        // 5 becomes the label.
        assertEquals("5", ((ASTUnion) member(p, "UL")).getAllCases()[0].getCaseValue().getImage());

        // Column 20 is where 1.0 starts.
        assertError("const long X = 1 + 1.0;\n", "mixed integer and float arithmetic expression, at line 1, column 20");
        assertError("const long X = 1 / 0;\n", "/ by zero");
        assertError("enum E { a };\nconst long X = a + 1;\n", "enum labels cannot be used as literals");
        // A string bound must be a positive integer.
        assertError("typedef string<-1> S;\n", "positive integer literal expected");
        assertError("const float X = 1;\n", "bad value for float literal");
        assertError("const long X = Y;\n", "unable to resolve scoped name \"Y\"");
    }

    @Test
    public void forwardDeclarationsAndReopening() throws Exception {
        IDLParser p = parse("interface I;\ninterface J { void f(in I i); };\ninterface I : J { };\ninterface I;\n" +
            "valuetype V;\nvaluetype V { public long x; };\n" +
            "module M { typedef long A; };\nmodule M { typedef A B; };\n");
        ASTInterface i = (ASTInterface) member(p, "I");
        assertFalse(i.isForwardDecl());
        assertEquals("J", i.getDirectSuperInterfaces()[0].getName());
        assertFalse(((ASTValue) member(p, "V")).isForwardDecl());
        assertEquals(4, p.getRootModule().getMembers().size());
        assertNotNull(member(p, "M", "B"));

        // A second full definition is reported at its name.
        assertError("interface I { };\ninterface I { };\n", "Attempt to redefine \"I\", at line 2, column 11");
        // Inheriting from an interface that is only forward-declared is rejected.
        assertError("interface F;\ninterface G : F { };\n", "inherited interface \"F\" is not complete");
        // A module cannot reuse the name of a typedef.
        assertError("typedef long M;\nmodule M { };\n", "Attempt to redefine \"M\"");
    }

    @Test
    public void pragmas() throws Exception {
        IDLParser p = parse("#pragma prefix \"acme.com\"\ninterface I { };\nmodule M {\n" +
            "#pragma prefix \"inner\"\n  interface J { };\n};\ninterface K { };\n" +
            "#pragma ID I \"IDL:x/I:1.0\"\n#pragma version M::J 2.3\n");
        // Prefixes follow scope: the one set inside M applies to J, and once M closes, K gets the
        // outer prefix again.
        assertEquals("acme.com", member(p, "I").getRepositoryPrefix());
        assertEquals("inner", member(p, "M", "J").getRepositoryPrefix());
        assertEquals("acme.com", member(p, "K").getRepositoryPrefix());
        assertEquals("IDL:x/I:1.0", member(p, "I").getRepositoryID());
        assertEquals("2.3", member(p, "M", "J").getRepositoryVersion());
    }
}
