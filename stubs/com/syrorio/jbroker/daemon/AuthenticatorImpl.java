package com.syrorio.jbroker.daemon;

import com.syrorio.jbroker.api.security.AuthenticatedPrincipal;
import com.syrorio.jbroker.api.security.AuthenticationScheme;
import com.syrorio.jbroker.api.security.Authenticator;
import com.syrorio.jbroker.util.MD5Hash;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.util.HexFormat;
import java.util.Properties;

import javax.rmi.PortableRemoteObject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Stand-in for the ORB's authentication service. It checks a login and password against a realm
 * file written by realmtool: the user's entry must be the MD5Hash digest of realm name, login and
 * password. The file is read on each request, so users added meanwhile count.
 */
public class AuthenticatorImpl extends PortableRemoteObject implements Authenticator {

  private File _realmFile;

  public AuthenticatorImpl(File realmFile) throws RemoteException {
    _realmFile = realmFile;
  }

  public AuthenticatedPrincipal authenticate(int scheme, String realm, String login, byte[] password)
    throws LoginException {
    if (scheme != AuthenticationScheme.DIGEST)
      throw new LoginException("Unsupported authentication scheme " + scheme + ".");
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(_realmFile)) {
      props.load(in);
    }
    catch (Exception e) {
      throw new LoginException("Cannot read the realm file " + _realmFile + ".");
    }
    if (!realm.equals(props.getProperty("realm.name")))
      throw new LoginException("Unknown realm " + realm + ".");
    String hash;
    try {
      hash = HexFormat.of().formatHex(new MD5Hash().computeHash(new String[] {realm, login, new String(password)}));
    }
    catch (Exception e) {
      throw new LoginException(e.getMessage());
    }
    if (!hash.equals(props.getProperty("user." + login)))
      throw new FailedLoginException("Login failed for user " + login + " in realm " + realm + ".");
    return new AuthenticatedPrincipal(login);
  }
}
