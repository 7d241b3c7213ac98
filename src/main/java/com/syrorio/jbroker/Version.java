/*
 * Reports this build's version as 4.1, with no patch level (null) and a fixed build-date string.
 */
package com.syrorio.jbroker;

public class Version {

    public static double getVersion() {
        return 4.1;
    }

    public static String getPatchLevel() {
        return null;
    }

    public static String getBuildDate() {
        return "2026-12-17";
    }
}
