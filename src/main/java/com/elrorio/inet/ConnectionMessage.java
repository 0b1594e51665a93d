package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event of a message on a connection, handled by {@link ConnectionMessageHandler}s.
 */
public class ConnectionMessage extends ContextEvent2 {

    public ConnectionMessage(Session session) {
        super(session);
    }

    /**
     * The handler must be a ConnectionMessageHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConnectionMessageHandler) handler).handleConnectionMessage(this);
    }

}
