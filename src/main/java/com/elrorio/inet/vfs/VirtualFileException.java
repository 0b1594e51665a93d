package com.elrorio.inet.vfs;

/**
 * Thrown when a virtual file cannot be resolved or made.
 */
public class VirtualFileException extends Exception {

    public VirtualFileException(String message) {
        super(message);
    }

    /**
     * The message becomes cause.toString(), or null when the cause is null.
     */
    public VirtualFileException(Throwable cause) {
        super(cause);
    }

    public VirtualFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
