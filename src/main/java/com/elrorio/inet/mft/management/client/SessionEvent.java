/*
 * Event asking handlers for the current session. dispatch offers it to each handler, and accept
 * passes it on as a SessionHandler. A handler answers with setSession, which stores a non-null
 * session and marks the event handled. dispatch then checks handling and may throw
 * HandleException.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SessionEvent extends Event {

    private Session session;

    public SessionEvent(EventContext eventContext) {
        super(eventContext);
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        // Null is rejected before setHandled, so the event cannot be marked handled without a
        // session.
        Assert.notNull(session);
        this.session = session;
        setHandled();
    }

    public SessionEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast throws ClassCastException if a handler reached here does not implement
     * SessionHandler.
     */
    protected void accept(EventHandler eventHandler) {
        ((SessionHandler)eventHandler).provideSession(this);
    }
}
