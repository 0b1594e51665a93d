/*
 * Carries a deleted domain to handlers cast to DomainDeletedHandler. The domain is checked
 * non-null at construction and cannot change afterwards.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A domain and its stored data were deleted.
 */
public class DomainDeleter extends Event {

    private final Domain domain;

    public DomainDeleter(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * No handled check follows the handlers, so a deletion with no listeners still returns this
     * normally.
     */
    public DomainDeleter execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DomainDeletedHandler) handler).onDomainDeleted(this);
    }
}
