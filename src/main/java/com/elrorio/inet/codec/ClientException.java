/*
 * Checked exception for a failed client operation, with or without its underlying cause.
 */
package com.elrorio.inet.codec;

/**
 * A client operation failed.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
