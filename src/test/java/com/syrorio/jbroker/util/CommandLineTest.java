/*
 * Tests CommandLine, which matches an argument array against CommandArg definitions given as name,
 * required flag and minimum and maximum value counts. parse returns false on any mismatch and may
 * be called again on the same CommandLine; getArg, getArgAsString and getTralingArguments then
 * reflect the latest successful parse. A tool can try several CommandLine definitions in turn on
 * one array, as the first test does.
 */
package com.syrorio.jbroker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommandLineTest {

    /**
     * "tool" is the name that prefixes error messages; trailing says whether arguments that are
     * not options are accepted.
     */
    private static CommandLine line(boolean trailing, CommandArg... defs) {
        return new CommandLine("tool", defs, "usage", "-", trailing);
    }

    private static String[] a(String... s) {
        return s;
    }

    @Test
    public void linesTriedInTurnOnTheSameArguments() {
        CommandLine desc = line(false, new CommandArg("desc", true, 1, 1), new CommandArg("start", false, 0, 0));
        CommandLine alias = line(false, new CommandArg("alias", true, 1, 1), new CommandArg("args", false, 1, 20));
        String[] args = a("-alias", "bank", "-args", "x", "y");
        // Fails because the required -desc is absent; the array is left as it was, as the check
        // two lines below shows.
        assertFalse(desc.parse(args, null));
        assertTrue(alias.parse(args, null));
        assertArrayEquals(a("-alias", "bank", "-args", "x", "y"), args);
        assertEquals("bank", alias.getArgAsString("alias"));
        assertArrayEquals(a("x", "y"), alias.getArg("args"));
        // A zero-value option that is present gives an empty array, while an absent one gives
        // null.
        assertTrue(desc.parse(a("-desc", "f", "-start"), null));
        assertNotNull(desc.getArg("start"));
        assertEquals(0, desc.getArg("start").length);
    }

    @Test
    public void requiredOptionsAndValueCounts() {
        CommandLine cl = line(false, new CommandArg("alias", true, 1, 1), new CommandArg("pair", false, 2, 2),
                              new CommandArg("vmflags", false, 1, 3));
        // Each of the next four fails for one reason: required alias missing, alias without its
        // value, pair given one of two values, and a stray value with no trailing arguments
        // allowed.
        assertFalse(cl.parse(a("-pair", "a", "b"), null));
        assertFalse(cl.parse(a("-alias"), null));
        assertFalse(cl.parse(a("-alias", "x", "-pair", "a"), null));
        assertFalse(cl.parse(a("-alias", "x", "y"), null));
        // -Xmx64m and -ea are not defined options, so they count as values of vmflags, within its
        // limit of three.
        assertTrue(cl.parse(a("-alias", "x", "-vmflags", "-Xmx64m", "-ea"), null));
        assertArrayEquals(a("-Xmx64m", "-ea"), cl.getArg("vmflags"));
        assertNull(cl.getArg("pair"));
    }

    @Test
    public void unknownOptionsAreReportedOnlyWithAStream() {
        CommandLine cl = line(true, new CommandArg("verbose", false, 0, 0));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Without a stream the failure is silent.
        assertFalse(cl.parse(a("-bogus"), null));
        assertFalse(cl.parse(a("a.idl", "-bogus"), new PrintStream(b, true)));
        assertTrue(b.toString().startsWith("tool: "));
        assertTrue(b.toString().contains("-bogus"));
    }

    @Test
    public void trailingArgumentsOnlyWhereAllowed() {
        CommandArg[] defs = {new CommandArg("d", false, 1, 1), new CommandArg("D", false, 1, 1)};
        CommandLine cl = line(true, defs);
        // Trailing arguments may sit between options and are collected in order.
        assertTrue(cl.parse(a("-d", "out", "a.idl", "-D", "X", "b.idl"), null));
        assertArrayEquals(a("a.idl", "b.idl"), cl.getTralingArguments());
        assertEquals("out", cl.getArgAsString("d"));
        assertEquals("X", cl.getArgAsString("D"));
        assertFalse(line(false, defs).parse(a("-d", "out", "a.idl"), null));
        // A new parse with no trailing arguments gives an empty array, not the files of the
        // previous parse.
        assertTrue(cl.parse(a("-d", "out"), null));
        assertEquals(0, cl.getTralingArguments().length);
    }

    @Test
    public void aliasesAndAppendableOptions() {
        CommandLine cl = line(true, new CommandArg("nostub", false, 0, 0), new CommandArg("I", false, 1, 1),
                              new CommandArg("pkgprefix", false, 2, 2));
        // The alias is accepted on the command line but the value is stored under the name nostub.
        cl.getArgDef("nostub").setAlias("noStub");
        // Appendable options may repeat, their values joined in order, as in a, b and m1, p1, m2,
        // p2.
        cl.markAppendable("I");
        cl.markAppendable("pkgprefix");
        assertTrue(cl.parse(a("-noStub", "-I", "a", "-I", "b", "-pkgprefix", "m1", "p1", "-pkgprefix", "m2", "p2"), null));
        assertNotNull(cl.getArgs().get("nostub"));
        assertArrayEquals(a("a", "b"), cl.getArg("I"));
        assertArrayEquals(a("m1", "p1", "m2", "p2"), (String[]) cl.getArgs().get("pkgprefix"));
        // A non-appendable option given twice makes the parse fail, and a mere prefix of a name is
        // not matched.
        assertFalse(cl.parse(a("-nostub", "-nostub"), null));
        assertFalse(cl.parse(a("-nost"), null));
    }
}
