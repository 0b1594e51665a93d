package com.elrorio.inet;

/**
 * The credentials that came with a request were not accepted.
 */
public class AuthenticationFailedException extends RequestException {

    /**
     * Carries no message.
     */
    public AuthenticationFailedException() {
    }
}
