/*
 * Tells handlers, cast to ClientListener, which descriptor now serves as the data store of a
 * domain. The domain itself becomes the event context through DomainServiceChangedEvent, whose
 * fire runs the handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The data store service of a domain was replaced.
 */
public class DatastoreServiceChangedEvent extends DomainServiceChangedEvent {

    private final ServiceDescriptor service;

    public DatastoreServiceChangedEvent(Domain domain, ServiceDescriptor service) {
        super(domain);
        // The superclass constructor checks the domain before this null check on the descriptor
        // runs.
        Assert.notNull(service);
        this.service = service;
    }

    public ServiceDescriptor getService() {
        return service;
    }

    protected void accept(EventHandler handler) {
        ((ClientListener) handler).onOgEvent(this);
    }
}
