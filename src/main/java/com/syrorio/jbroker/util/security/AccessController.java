/*
 * Runs the given action directly on the calling thread and returns its result.
 */
package com.syrorio.jbroker.util.security;

import java.security.PrivilegedAction;

public class AccessController {

    public static Object doPrivileged(PrivilegedAction action) {
        return action.run();
    }
}
