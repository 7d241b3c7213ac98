package com.syrorio.jbroker.api.security;

/**
 * The ways an Authenticator can check a password.
 */
public interface AuthenticationScheme {

    /** Checked against the MD5 digest of realm, login and password kept in the realm. */
    int DIGEST = 1;
}
