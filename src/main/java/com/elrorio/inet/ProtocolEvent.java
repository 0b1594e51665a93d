/*
 * Event tied to a Session that, when dispatched, calls onEvent on a handler that must be a
 * SessionEventHandler5.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ProtocolEvent extends com.elrorio.inet.ContextEvent2 {

    public ProtocolEvent(Session connection) {
        super(connection);
    }

    protected void accept(EventHandler handler) {
        ((SessionEventHandler5) handler).onEvent(this);
    }
}
