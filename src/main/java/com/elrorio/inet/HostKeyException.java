package com.elrorio.inet;

/**
 * The server's host key or its signature of the exchange hash was not accepted.
 */
public class HostKeyException extends KeyExchangeException {

    /**
     * The message says why the key or signature was refused.
     */
    public HostKeyException(String message) {
        super(message);
    }
}
