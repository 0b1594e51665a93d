package com.elrorio.inet.vfs;

/**
 * Thrown when an account may not log in or may not do what it asked.
 */
public class AccessException extends Exception {

    public AccessException(String message) {
        super(message);
    }

    /**
     * Keeps the cause in the stack trace.
     */
    public AccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
