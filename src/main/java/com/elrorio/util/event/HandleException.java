package com.elrorio.util.event;

/**
 * Thrown when an event was not handled, or its handler reported an error.
 */
public class HandleException extends RuntimeException {

    public HandleException(Event event) {
        // The message is built from the event's class name, so event must not be null.
        this(event.getClass().getName() + " was not handled", event);
    }

    public HandleException(String message, Event event) {
        super(message);
    }

    public HandleException(Throwable cause, Event event) {
        super(event.getClass().getName() + " failed", cause);
    }
}
