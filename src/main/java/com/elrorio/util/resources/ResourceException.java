package com.elrorio.util.resources;

/**
 * Raised when a pool cannot provide a resource.
 */
public class ResourceException extends Exception {

    /**
     * Thrown when a pool cannot provide a resource.
     */
    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
