/*
 * Passes a non-null domain to the handlers, each cast to DomainListener, through handle. execute
 * returns the event so callers can chain getDomain.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A domain was created or loaded, with all its services.
 */
public class DomainActivator extends Event {

    private final Domain domain;

    public DomainActivator(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Completes even when no handler runs, since nothing here checks that the event was handled.
     */
    public DomainActivator execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DomainListener) handler).handle(this);
    }
}
