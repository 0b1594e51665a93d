package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * Base of the notices a domain gives its handlers after a manager changed one kind of its services.
 */
public abstract class DomainServiceChangedEvent extends Event {

    private final Domain domain;

    protected DomainServiceChangedEvent(Domain domain) {
        // The domain itself is the event context.
        super(domain);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getDomainName() {
        return domain.getName();
    }

    /**
     * No answer is expected; the subclass's accept decides which handler type is called.
     */
    public void fire() {
        iterateHandlers();
    }
}
