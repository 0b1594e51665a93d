package com.elrorio.inet.header;

/**
 * A mail message or one of its parts could not be built, read or sent.
 */
public class AccessDeniedException extends RuntimeException {

    public AccessDeniedException(String message) {
        super(message);
    }

    /**
     * Unchecked like its parent; keeps the underlying failure as the cause.
     */
    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
