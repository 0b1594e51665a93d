/*
 * A request event answered through handlers: dispatch runs them, one supplies a Session through
 * setSession, and the caller reads it from the returned event with getSession.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for a session with the manager server, opening the connection if none is open yet.
 */
public class ConnectCommand extends Event {
    private Session session;

    public ConnectCommand(EventContext context) {
        super(context);
    }

    public Session getSession() {
        return session;
    }

    /**
     * setSession is the call in this class that invokes setHandled, which is the state
     * assertHandled in dispatch follows on.
     */
    public void setSession(Session session) {
        Assert.notNull(session);
        this.session = session;
        setHandled();
    }

    public ConnectCommand dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast means every handler iterated for this event must implement ConnectHandler.
     */
    protected void accept(EventHandler eventHandler) {
        ((ConnectHandler) eventHandler).connect(this);
    }
}
