package com.elrorio.inet;

/**
 * A user could not be logged in: the credentials were refused or could not be checked.
 */
public class ProtocolException2 extends Exception {

    public ProtocolException2() {
    }

    public ProtocolException2(String message) {
        super(message);
    }

    /**
     * Wraps the failure that kept the credentials from being checked and keeps it as the cause.
     */
    public ProtocolException2(Throwable cause) {
        super(cause);
    }
}
