package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * A domain stopped: fired in the domain itself, to start (or stop) its services.
 */
public class DomainStoppedEvent extends DomainEvent {

    public DomainStoppedEvent(Domain domain) {
        super(domain);
    }

    public String getDomainName() {
        return getDomain().getDomainName();
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Handlers reached by this event must implement ServiceEventHandler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler) handler).handle(this);
    }
}
