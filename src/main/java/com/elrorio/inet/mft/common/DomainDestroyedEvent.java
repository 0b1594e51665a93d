package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A domain was destroyed: fired in the context enclosing it, so that the
 * services kept for it there let it go.
 */
public class DomainDestroyedEvent extends Event {

    private final Domain domain;

    public DomainDestroyedEvent(EventContext context, Domain domain) {
        super(context);
        // Required, so handlers always get a domain to let go.
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Every handler reached by this event must implement DomainHandler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((DomainHandler) handler).handle(this);
    }
}
