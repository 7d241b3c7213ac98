/*
 * A PrivilegedAction that ends the JVM with the status given at construction, so run never returns
 * normally.
 */
package com.syrorio.jbroker.util.security.actions;

import java.security.PrivilegedAction;

public class SystemExit implements PrivilegedAction {

    private int _status;

    public SystemExit(int status) {
        _status = status;
    }

    public Object run() {
        System.exit(_status);
        return null;
    }
}
