package com.elrorio.inet;

import com.elrorio.util.event.Event;

/**
 * Parent event for all events with context.
 */
public abstract class ContextEvent2 extends Event {

    protected ContextEvent2(final Connection2 context) {
        super(context);
    }

    /**
     * Returns handler context for this event.
     *
     * @return handle context.
     */
    public Connection2 getHandlerContext() {
        return (Connection2) getContext();
    }

    public void dispatch() {
        iterateHandlers();
    }

}
