package com.elrorio.inet;

/**
 * A request of the session could not be carried out.
 */
public class RequestFailedException extends Exception {

    /**
     * Carries no message, so getMessage returns null.
     */
    public RequestFailedException() {
    }

    public RequestFailedException(String message) {
        super(message);
    }
}
