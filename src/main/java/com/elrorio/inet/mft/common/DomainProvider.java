/*
 * Gathers domains from the Visitable handlers of a context: execute runs the handlers' visitEvent,
 * each adding its domains, and getDomains then returns them.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects all the domains of a context.
 */
public class DomainProvider extends Event {

    /**
     * Raw list kept in insertion order; addDomain neither rejects null nor drops duplicates.
     */
    private final List domains = new ArrayList();

    public DomainProvider(EventContext context) {
        super(context);
    }

    public void addDomain(Domain domain) {
        domains.add(domain);
    }

    public Domain[] getDomains() {
        // Copies into a fresh array, empty when no handler added a domain.
        return (Domain[]) domains.toArray(new Domain[domains.size()]);
    }

    /**
     * Returns this, so a caller can write new DomainProvider(context).execute().getDomains().
     */
    public DomainProvider execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Visitable) handler).visitEvent(this);
    }
}
