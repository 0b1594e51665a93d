package com.elrorio.inet;

import com.elrorio.util.event.Event;

/**
 * Parent event for all events with context.
 */
public abstract class ContextEvent2 extends Event {

    protected ContextEvent2(final Session context) {
        super(context);
    }

    /**
     * Returns handler context for this event.
     *
     * @return handle context.
     */
    public Session getHandlerContext() {
        return (Session) getContext();
    }

    /**
     * Returns the session this event is fired in: the same as {@link #getHandlerContext()}.
     */
    public Session getSession() {
        return (Session) getContext();
    }

    /**
     * Returns the session this event is fired in: the same as {@link #getHandlerContext()}.
     */
    public Session getConnection() {
        return (Session) getContext();
    }

    /**
     * Returns the session this event is fired in: the same as {@link #getHandlerContext()}.
     */
    public Session getSource() {
        return (Session) getContext();
    }

    public void dispatch() {
        iterateHandlers();
    }

}
