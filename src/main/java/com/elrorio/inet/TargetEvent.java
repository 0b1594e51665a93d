package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the session's handlers that a command or packet was received: the counterpart of
 * {@link SessionEvent}, which tells that one was sent.
 */
public class TargetEvent extends ContextEvent2 {

    private final HandledEvent target;

    public TargetEvent(Session session, HandledEvent target) {
        super(session);
        // A received command or packet is required; null is refused.
        Assert.notNull(target);
        this.target = target;
    }

    /**
     * Returns the received command or packet.
     */
    public HandledEvent getTarget() {
        return target;
    }

    /**
     * The handler must be a SessionEventHandler; any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SessionEventHandler) handler).handle(this);
    }
}
