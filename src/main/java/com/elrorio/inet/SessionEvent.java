/*
 * An event on a session that carries a HandledEvent owner, which must not be null. It is delivered
 * to a BlockEventHandler through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SessionEvent extends ContextEvent2 {

    private final HandledEvent owner;

    // ------------- constructors -------------

    public SessionEvent(final Session session, HandledEvent owner) {
        super(session);
        Assert.notNull(owner);
        this.owner = owner;
    }

    // ------------- public methods -------------

    public HandledEvent getOwner() {
        return owner;
    }

    protected void accept(final EventHandler handler) {
        ((BlockEventHandler) handler).handle(this);
    }
}
