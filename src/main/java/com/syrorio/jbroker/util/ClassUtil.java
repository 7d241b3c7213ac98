package com.syrorio.jbroker.util;

public class ClassUtil {

    /**
     * Returns the named class, or null when it cannot be loaded.
     */
    public static Class forName(String name) {
        try {
            return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isInner(Class c) {
        return c.getDeclaringClass() != null;
    }
}
