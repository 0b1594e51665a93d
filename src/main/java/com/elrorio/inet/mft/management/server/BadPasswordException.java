package com.elrorio.inet.mft.management.server;

/**
 * A management client gave a wrong password.
 */
public class BadPasswordException extends Exception {

    /**
     * Checked, so callers that verify passwords must catch or declare it.
     */
    public BadPasswordException(String message) {
        super(message);
    }
}
