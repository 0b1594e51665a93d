package com.elrorio.inet;

/**
 * A key pair could not be made or read.
 */
public class KeyException extends Exception {

    public KeyException(String message) {
        // Keeps only a message; use the other constructor when there is an underlying failure.
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays with this exception.
     */
    public KeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
