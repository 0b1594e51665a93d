package com.elrorio.inet;

/**
 * Failure that a handler of a {@link RequestEvent} reports for it; the event's sender gets it thrown.
 */
public class RequestException extends RequestFailedException {

    /**
     * Carries no message, so getMessage returns null.
     */
    public RequestException() {
    }

    public RequestException(String message) {
        super(message);
    }
}
