/*
 * Checks the running JVM's version and platform through system properties.
 */
package com.syrorio.jbroker.util;

public class JavaVMUtil {

    public static boolean isPost11() {
        // Any version not starting with "1.1" counts as later, for example "1.8" or "17".
        return !System.getProperty("java.version").startsWith("1.1");
    }

    public static boolean isSolarisSparc() {
        return System.getProperty("os.name").startsWith("SunOS")
            && System.getProperty("os.arch").startsWith("sparc");
    }
}
