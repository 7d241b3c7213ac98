package com.syrorio.jbroker.api.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

/**
 * Checks a login and password for a realm and returns the principal they prove.
 */
public interface Authenticator extends Remote {

    AuthenticatedPrincipal authenticate(int scheme, String realm, String login, byte[] password)
        throws LoginException, RemoteException;
}
