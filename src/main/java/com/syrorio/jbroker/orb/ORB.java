package com.syrorio.jbroker.orb;

import com.syrorio.jbroker.api.activation.ActivationSystem;
import com.syrorio.jbroker.api.security.AuthenticatedPrincipal;
import com.syrorio.jbroker.api.security.Authenticator;
import com.syrorio.jbroker.api.security.SecurityCurrent;

import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.SystemException;

/**
 * The ORB the tools run on: the GlassFish ORB whose "ActivationSystem" and "Authenticator" initial
 * references come back narrowed to their Java interfaces, and whose "SecurityCurrent" is a local
 * object holding the principal of the last login.
 */
public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl {

    private final Current _current = new Current();

    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
        if (name.equals("SecurityCurrent")) return _current;
        org.omg.CORBA.Object obj = super.resolve_initial_references(name);
        if (name.equals("ActivationSystem")) return narrow(obj, ActivationSystem.class);
        if (name.equals("Authenticator")) return narrow(obj, Authenticator.class);
        return obj;
    }

    /** A failure to reach the object is thrown as itself, not as the ClassCastException of narrow. */
    private static org.omg.CORBA.Object narrow(org.omg.CORBA.Object obj, Class type) {
        try {
            return (org.omg.CORBA.Object) PortableRemoteObject.narrow(obj, type);
        }
        catch (ClassCastException e) {
            if (e.getCause() instanceof SystemException) throw (SystemException) e.getCause();
            throw e;
        }
    }

    static class Current extends LocalObject implements SecurityCurrent {
        AuthenticatedPrincipal _principal;

        public void setORBPrincipal(AuthenticatedPrincipal principal) {
            _principal = principal;
        }
    }
}
