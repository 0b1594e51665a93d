package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Fired when a session's connection is open, before its first command is read: the protocol's
 * handler greets the client or exchanges versions with it.
 */
public class ConnectTask extends ContextEvent {

    public ConnectTask(Session session) {
        super(session);
    }

    /**
     * Public so the protocol's handler can mark the greeting done.
     */
    public void setHandled() {
        super.setHandled();
    }

    public ConnectTask dispatch() throws HandleException {
        // Offers the event to every bound handler; assertHandled then requires that one of them
        // marked it handled.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConnectTaskHandler) handler).handleConnect(this);
    }
}
