package com.syrorio.jbroker.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicRealmToolTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addsVerifiesSavesAndReloadsAUser() throws Exception {
        File realm = new File(tmp.getRoot(), "system");
        ToolProcess p = ToolProcess.run(null, "add joe\nsecret\nverify joe\nsecret\nverify joe\nwrong\nquit\nyes\n",
                                        BasicRealmTool.class.getName(), "-realm", realm.getPath());
        assertEquals(0, p.exitCode);
        assertTrue(p.out.contains("realmtool > "));
        assertTrue(p.out.contains("password is correct!"));
        assertTrue(p.out.contains("password is incorrect!"));

        Properties props = new Properties();
        props.load(new FileInputStream(realm));
        assertEquals("system", props.getProperty("realm.name"));
        assertTrue(props.getProperty("user.joe").matches("[0-9a-f]{32}"));

        p = ToolProcess.run(null, "list\nfoo\n", BasicRealmTool.class.getName(), "-realm", realm.getPath());
        assertEquals(0, p.exitCode);
        assertTrue(p.out.contains("joe"));
        assertTrue(p.out.contains("Available Commands:"));
    }

    @Test
    public void wrongArgumentsPrintTheUsageAndExit1() throws Exception {
        ToolProcess p = ToolProcess.run(null, "", BasicRealmTool.class.getName(), "-file", "x");
        assertEquals(1, p.exitCode);
        assertTrue(p.out.startsWith("Usage: realmtool"));
        assertFalse(new File("x").exists());
    }
}
