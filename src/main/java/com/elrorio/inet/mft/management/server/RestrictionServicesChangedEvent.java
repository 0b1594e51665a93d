/*
 * Domain event carrying the replacement restriction descriptors, handed to
 * SessionListener.onSgEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The restriction services of a domain were replaced.
 */
public class RestrictionServicesChangedEvent extends DomainServiceChangedEvent {

    private final ServiceDescriptor[] restrictions;

    public RestrictionServicesChangedEvent(Domain domain, ServiceDescriptor[] restrictions) {
        super(domain);
        Assert.notNull(restrictions);
        // The array is stored and returned by reference, so later changes to it by the caller or a
        // handler show through getRestrictions; an empty array passes the null check.
        this.restrictions = restrictions;
    }

    public ServiceDescriptor[] getRestrictions() {
        return restrictions;
    }

    protected void accept(EventHandler handler) {
        ((SessionListener) handler).onSgEvent(this);
    }
}
