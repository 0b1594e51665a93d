package com.elrorio;

/**
 * Thrown when a key cannot be made or read.
 */
public class CryptoException extends Exception {

    /**
     * Only the message is kept, with no cause.
     */
    public CryptoException(String message) {
        super(message);
    }
}
