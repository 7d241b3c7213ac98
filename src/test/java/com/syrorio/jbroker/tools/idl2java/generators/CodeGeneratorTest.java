/*
 * Calls the POA and multicast code generators directly on a parsed AST, as Main would. generate
 * parses the IDL, sets the destDir and d options to one folder, and lets the generator fill the
 * file list. It then compiles those files with the project's Compiler, except multicast output,
 * which is only checked as source files.
 */
package com.syrorio.jbroker.tools.idl2java.generators;

import static org.junit.Assert.*;

import com.syrorio.jbroker.tools.idl2java.BackEndTest;
import com.syrorio.jbroker.tools.idl2java.ast.ASTModule;
import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.javac.Compiler;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The generators behind the licence check, called as Main calls them after it.
 */
public class CodeGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * ALL with the #include replaced by an inline module Inc, so parsing needs no include path and
     * Inc::Id in St still resolves.
     */
    static final String ALL = BackEndTest.ALL.replace("#include \"base.idl\"", "module Inc { typedef long Id; };");

    /**
     * destDir is a File and d a path string for the same folder, so sources and classes land side
     * by side. files collects the generated File objects.
     */
    Vector generate(CodeGenerator gen, String dir, String text) throws Exception {
        File idl = new File(tmp.getRoot(), dir + ".idl");
        Files.write(idl.toPath(), text.getBytes());
        IDLParser parser = IDLParser.createParser(idl.getPath(), idl.getPath());
        // parse returns the number of errors, and it must be 0.
        assertEquals(0, parser.parse(new PrintWriter(System.out)));
        ASTModule root = parser.getRootModule();
        Hashtable options = new Hashtable();
        options.put("destDir", new File(tmp.getRoot(), dir));
        options.put("d", new File(tmp.getRoot(), dir).getPath());
        Vector files = new Vector();
        assertTrue(gen.generate(root, options, files));
        if (!(gen instanceof com.syrorio.jbroker.tools.idl2java.generators.multicast.CodeGenerator))
            assertTrue(new Compiler().compile(options, files));
        return files;
    }

    boolean exists(String name) {
        return new File(tmp.getRoot(), name).exists();
    }

    @Test
    public void poaAndMulticastGenerators() throws Exception {
        generate(new com.syrorio.jbroker.tools.idl2java.generators.poadirect.CodeGenerator(), "pd", ALL);
        assertTrue(exists("pd/M/FwdPOA.class") && exists("pd/M/FwdPOATie.class") && exists("pd/M/_FwdStub.class"));
        // The POA generators emit FwdPOA and FwdPOATie in place of _FwdImplBase.
        assertFalse(exists("pd/M/_FwdImplBase.java"));

        generate(new com.syrorio.jbroker.tools.idl2java.generators.poadynamic.CodeGenerator(), "py", ALL);
        assertTrue(exists("py/M/FwdPOA.class") && exists("py/M/FwdPOATie.class") && exists("py/M/BasePOA.class"));

        Vector files = generate(new com.syrorio.jbroker.tools.idl2java.generators.multicast.CodeGenerator(), "mc",
            "module MC { interface Ev { oneway void note(in long a, in string s); }; };");
        // The list holds File objects, so contains compares them by path through File.equals.
        assertTrue(files.contains(new File(tmp.getRoot(), "mc/MC/EvMOA.java")));
        assertTrue(exists("mc/MC/EvMOATie.java") && exists("mc/MC/_EvStub.java"));
    }
}
