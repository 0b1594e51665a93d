package com.elrorio.inet;

/**
 * A key could not be read, decrypted or built.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause for diagnosis.
     */
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
