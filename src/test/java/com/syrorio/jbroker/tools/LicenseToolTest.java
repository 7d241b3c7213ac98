/*
 * Runs licensetool in child JVMs inside a temporary folder and checks its -create, -build and
 * -print output and exit codes. A created JBrokerLicenses class is moved into a folder placed
 * ahead of the test class path, so a second child JVM loads it instead of the built one. Main then
 * runs the licence check under that class path, and the tests expect exit 1 before its marker line
 * prints.
 */
package com.syrorio.jbroker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.jbroker.Version;
import com.syrorio.jbroker.tools.admin.ToolProcess;
import com.syrorio.jbroker.util.JBrokerLicenses;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseToolTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Stands for a tool's -poa path: the check, then what the tool would do after it. */
    public static void main(String[] args) {
        // Calling the inherited static checkLicense through the subclass would initialise only
        // Licenses, so an instance is created to run the JBrokerLicenses static block that
        // installs its licences first.
        new JBrokerLicenses();
        JBrokerLicenses.checkLicense(new String[] {"extend-mp"}, null, Version.getVersion());
        System.out.println("past the check");
    }

    private ToolProcess licensetool(String... args) throws Exception {
        return ToolProcess.run(tmp.getRoot(), "", LicenseTool.class.getName(), args);
    }

    private String createdClassPath() throws Exception {
        Files.write(new File(tmp.getRoot(), "in.txt").toPath(),
                    ("# licences\n\nany extend-mp 4.1 acme forever KEY1\n"
                     + "any jbroker-server 4.0 acme 2027-01-31 KEY2\n").getBytes());
        ToolProcess p = licensetool("-create", "in.txt");
        assertEquals(p.err, 0, p.exitCode);
        assertFalse(new File(tmp.getRoot(), "JBrokerLicenses.java").exists());
        File dir = tmp.newFolder("lic", "com", "syrorio", "jbroker", "util");
        // The class must sit under com/syrorio/jbroker/util below the lic root for the class
        // loader to find it in its package.
        Files.move(new File(tmp.getRoot(), "JBrokerLicenses.class").toPath(), new File(dir, "JBrokerLicenses.class").toPath());
        // With lic first, its JBrokerLicenses shadows the one on the test class path.
        return new File(tmp.getRoot(), "lic") + File.pathSeparator + System.getProperty("java.class.path");
    }

    @Test
    public void createdLicensesArePrintedButPassNoCheck() throws Exception {
        String classpath = createdClassPath();
        ToolProcess p = ToolProcess.runOn(classpath, tmp.getRoot(), "", LicenseTool.class.getName(), "-build");
        assertEquals(0, p.exitCode);
        // Two licence lines in in.txt give three pieces when the output is split on the product
        // label.
        assertEquals(3, p.out.split("Product    : ").length);
        assertTrue(p.out.contains("Product    : Server Eval\n    Version    : 4.1\n"));
        assertTrue(p.out.contains("Build Date : "));
        assertTrue(p.out.contains("Expires    : Sun Jan 31 00:00:00"));

        p = ToolProcess.runOn(classpath, tmp.getRoot(), "", LicenseToolTest.class.getName());
        assertEquals(1, p.exitCode);
        assertTrue(p.err.contains("No valid license for \"extend-mp\""));
        assertFalse(p.out.contains("past the check"));
    }

    @Test
    public void thisBuildHasNoLicences() throws Exception {
        ToolProcess p = licensetool("-print");
        assertEquals(0, p.exitCode);
        assertFalse(p.out.contains("Product"));
        assertTrue(p.out.contains("Copyright"));
        // On the plain test class path main fails the check as well, since Licenses.verify returns
        // false for every licence.
        p = ToolProcess.run(tmp.getRoot(), "", LicenseToolTest.class.getName());
        assertEquals(1, p.exitCode);
        assertTrue(p.err.contains("No valid license for \"extend-mp\""));
    }

    @Test
    public void badInputAndOptionsExit1() throws Exception {
        // Five fields where the valid lines in createdClassPath have six, with the key missing.
        Files.write(new File(tmp.getRoot(), "bad.txt").toPath(), "any extend-mp 4.1 acme forever\n".getBytes());
        ToolProcess p = licensetool("-create", "bad.txt");
        assertEquals(1, p.exitCode);
        assertTrue(p.err.contains("error reading license file"));
        p = licensetool("-create", "missing.txt");
        assertEquals(1, p.exitCode);
        assertTrue(p.out.contains("unable to read file \"missing.txt\""));
        p = licensetool("-bogus");
        assertEquals(1, p.exitCode);
        assertTrue(p.out.startsWith("Usage: licensetool"));
        assertEquals(1, licensetool().exitCode);
    }
}
