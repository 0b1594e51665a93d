package com.elrorio.inet;

/**
 * The account of a login is disabled or has expired.
 */
public class ConnectionClosedException2 extends ProtocolException2 {

    /**
     * Carries no message; getMessage returns null.
     */
    public ConnectionClosedException2() {
    }

    public ConnectionClosedException2(String message) {
        super(message);
    }
}
