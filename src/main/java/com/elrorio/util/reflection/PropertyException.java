/*
 * An exception that carries the property that failed, which may be null because neither
 * constructor checks it.
 */
package com.elrorio.util.reflection;

/**
 * Raised when a bean property cannot be read or written.
 */
public class PropertyException extends Exception {

    private final ObjectProperty property;

    public PropertyException(String message, ObjectProperty property) {
        super(message);
        this.property = property;
    }

    public PropertyException(Throwable cause, ObjectProperty property) {
        // The cause's message becomes this exception's message, and a null cause leaves both null.
        super(cause != null ? cause.getMessage() : null, cause);
        this.property = property;
    }

    public ObjectProperty getProperty() {
        return property;
    }
}
