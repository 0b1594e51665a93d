package com.elrorio.inet.managedtransfer;

/**
 * A password was refused by a password check of the domain (a failure set in an {@link AuthenticationEvent}).
 */
public class AuthenticationException extends Exception {

    /**
     * Base of the password refusals. PasswordPolicyException and PasswordValidationException
     * extend it.
     */
    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
