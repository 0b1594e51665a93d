/*
 * Signals a failed key exchange as an I/O exception, made from a message or a causing exception.
 */
package com.elrorio.inet;

/**
 * The key exchange failed.
 */
public class KeyExchangeException extends WrappedIOException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
