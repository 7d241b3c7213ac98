package com.syrorio.jbroker.api.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user whose login and password an Authenticator has accepted.
 */
public class AuthenticatedPrincipal implements Principal, Serializable {

    private String _name;

    public AuthenticatedPrincipal(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
