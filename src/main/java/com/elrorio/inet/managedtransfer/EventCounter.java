package com.elrorio.inet.managedtransfer;

/**
 * A failure that a handler of a {@link LoginEvent} set: the login is refused.
 */
public class EventCounter extends AccessFailure {

    /**
     * As an AccessFailure, it is caught by any handler that catches AccessFailure.
     */
    public EventCounter() {
    }

    public EventCounter(String message) {
        super(message);
    }
}
