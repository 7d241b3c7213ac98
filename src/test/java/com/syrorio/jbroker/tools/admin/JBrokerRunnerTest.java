/*
 * Checks that jbrunner calls the named class's main in process with the arguments after it and
 * sets the ORB class property for -lite, and that without a class it prints the usage to standard
 * error and exits 1.
 */
package com.syrorio.jbroker.tools.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JBrokerRunnerTest {

    static String[] received;
    static String orbClass;

    public static class Target {
        public static void main(String[] args) {
            received = args;
            orbClass = System.getProperty("org.omg.CORBA.ORBClass");
        }
    }

    @Test
    public void runsTheClassMainWithItsArgumentsInLiteMode() throws Exception {
        JBrokerRunner.main(new String[] {"-lite", "-classpath", "target/test-classes",
                                         Target.class.getName(), "a", "-b"});
        assertArrayEquals(new String[] {"a", "-b"}, received);
        assertEquals("com.syrorio.jbroker.ORBLite", orbClass);
        // Removed so the ORBLite setting does not carry over to later tests in the same JVM.
        System.getProperties().remove("org.omg.CORBA.ORBClass");
    }

    @Test
    public void withoutAClassPrintsTheUsageAndExits1() throws Exception {
        ToolProcess p = ToolProcess.run(null, "", JBrokerRunner.class.getName(), "-lite");
        assertEquals(1, p.exitCode);
        assertTrue(p.err.startsWith("Usage: jbrunner"));
    }
}
