package com.syrorio.jbroker.api.security;

/**
 * The ORB's security state: the principal its calls are made as.
 */
public interface SecurityCurrent extends org.omg.CORBA.Current {

    void setORBPrincipal(AuthenticatedPrincipal principal);
}
