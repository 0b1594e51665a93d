package com.elrorio.inet;

/**
 * A login would exceed the number of sessions that the account may hold.
 */
public class SessionLimitException extends ProtocolException2 {

    /**
     * Carries no message, so getMessage returns null.
     */
    public SessionLimitException() {
    }

    public SessionLimitException(String message) {
        super(message);
    }
}
