package com.syrorio.jbroker.util;

import java.util.Vector;

/**
 * The registry of installed licences. A subclass installs them from its static block through
 * license(); JBrokerLicenses is that subclass, written by licensetool -create.
 */
public class Licenses {

    private static final Vector _licenses = new Vector();

    protected static void license(String descriptor, String key) {
        _licenses.addElement(new License(descriptor, key));
    }

    public static License[] getAllLicenses() {
        License[] all = new License[_licenses.size()];
        _licenses.copyInto(all);
        return all;
    }

    /**
     * Stops the tool with exit code 1 unless a valid licence of the version or later is installed
     * for each of the products.
     */
    public static void checkLicense(String[] products, Object host, double version) {
        for (int i = 0; i < products.length; i++) {
            boolean valid = false;
            for (int j = 0; j < _licenses.size(); j++) {
                License l = (License) _licenses.elementAt(j);
                valid |= l.productName().equals(products[i]) && l.productVersion() >= version && verify(l);
            }
            if (!valid) {
                System.err.println("No valid license for \"" + products[i] + "\" version " + version + " is installed.");
                System.exit(1);
            }
        }
    }

    /**
     * A licence string is verified with key material that is not part of this code base, so no
     * licence string verifies here.
     */
    private static boolean verify(License l) {
        return false;
    }
}
