/*
 * Event tied to a Session that dispatches itself by casting the handler to TransferEventHandler4
 * and calling onTransfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class SessionEvent2 extends ContextEvent2 {

    public SessionEvent2(Session session) {
        super(session);
    }

    protected void accept(EventHandler handler) {
        ((TransferEventHandler4) handler).onTransfer(this);
    }

}
