package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Asks the session's handlers for the next value of the session's request id sequence.
 */
public class LongValueHandler extends ContextEvent {

    /**
     * Stays 0 until a handler calls setValue.
     */
    private long value;

    public LongValueHandler(Session session) {
        super(session);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
        setHandled();
    }

    /**
     * Unlike KeyPairTask, this does not check that the event was handled; if no handler answers,
     * getValue returns 0.
     */
    public LongValueHandler dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Only a ListRequestHandler may be bound for this event; any other handler fails with a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ListRequestHandler) handler).visit(this);
    }
}
