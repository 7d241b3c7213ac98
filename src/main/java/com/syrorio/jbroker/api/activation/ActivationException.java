package com.syrorio.jbroker.api.activation;

/**
 * Raised by the activation system when a request cannot be carried out; the message says why.
 */
public class ActivationException extends Exception {

    public ActivationException(String message) {
        super(message);
    }
}
