package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Base of the notices a domain gives its handlers about changes in it
 * (templates, monitors, blocked addresses...).
 */
public abstract class AbstractDomainEvent extends Event {

    public static boolean flag;

    /**
     * Subclasses add only their data and accept(), which hands each handler the event through its
     * listener interface.
     */
    protected AbstractDomainEvent(EventContext context) {
        super(context);
    }

    /**
     * Passes this event to every handler bound to its class.
     */
    public void fire() {
        iterateHandlers();
    }
}
