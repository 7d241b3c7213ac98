/*
 * Runs realmtool in child JVMs with scripted standard input against a realm file in a temporary
 * folder. Checks that a user is added, verified and saved as a properties file, that a second run
 * reloads it, and that input ending mid-dialogue ends the tool without writing the file.
 */
package com.syrorio.jbroker.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicRealmToolTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addsVerifiesSavesAndReloadsAUser() throws Exception {
        File realm = new File(tmp.getRoot(), "system");
        // Adds joe with password secret, verifies it once right and once wrong, then quits; the
        // final yes answers the tool's question on quitting, and the saved file is read below.
        ToolProcess p = ToolProcess.run(null, "add joe\nsecret\nverify joe\nsecret\nverify joe\nwrong\nquit\nyes\n",
                                        BasicRealmTool.class.getName(), "-realm", realm.getPath());
        assertEquals(0, p.exitCode);
        assertTrue(p.out.contains("realmtool > "));
        assertTrue(p.out.contains("password is correct!"));
        assertTrue(p.out.contains("password is incorrect!"));

        Properties props = new Properties();
        props.load(new FileInputStream(realm));
        assertEquals("system", props.getProperty("realm.name"));
        // The password is kept as 32 lower-case hex digits, 128 bits, not as its plain text.
        assertTrue(props.getProperty("user.joe").matches("[0-9a-f]{32}"));

        // "foo" is not a command, so the tool prints its command list.
        p = ToolProcess.run(null, "list\nfoo\n", BasicRealmTool.class.getName(), "-realm", realm.getPath());
        assertEquals(0, p.exitCode);
        assertTrue(p.out.contains("joe"));
        assertTrue(p.out.contains("Available Commands:"));
    }

    @Test
    public void inputEndingAtThePassphraseEndsTheTool() throws Exception {
        File realm = new File(tmp.getRoot(), "system"), input = tmp.newFile("input");
        Files.write(input.toPath(), "add joe\n".getBytes());
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                       System.getProperty("java.class.path"), BasicRealmTool.class.getName(),
                                       "-realm", realm.getPath())
            .redirectInput(input).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Input holds only "add joe", so end of input comes where the passphrase would be
            // read; the 30-second wait fails if the tool keeps running.
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        }
        finally {
            p.destroyForcibly();
        }
        assertFalse(realm.exists());
    }

    @Test
    public void wrongArgumentsPrintTheUsageAndExit1() throws Exception {
        ToolProcess p = ToolProcess.run(null, "", BasicRealmTool.class.getName(), "-file", "x");
        assertEquals(1, p.exitCode);
        assertTrue(p.out.startsWith("Usage: realmtool"));
        // With no working directory given the child runs in this JVM's directory, where "x" would
        // appear if the tool wrote it.
        assertFalse(new File("x").exists());
    }
}
