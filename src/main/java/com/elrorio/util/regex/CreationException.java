/*
 * A checked exception for failed creation, built from a message, a cause, or both.
 * RegexFactory.create declares it.
 */
package com.elrorio.util.regex;

/**
 * Raised when an object cannot be created.
 */
public class CreationException extends Exception {

    public CreationException(String message) {
        super(message);
    }

    public CreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CreationException(Throwable cause) {
        super(cause);
    }
}
