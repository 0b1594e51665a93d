package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * A domain started: fired in the domain itself, to start (or stop) its services.
 */
public class DomainStartedEvent extends DomainEvent {

    public DomainStartedEvent(Domain domain) {
        super(domain);
    }

    public String getDomainName() {
        return getDomain().getDomainName();
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Handlers reached by this event must implement ServiceListener, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ServiceListener) handler).handle(this);
    }
}
