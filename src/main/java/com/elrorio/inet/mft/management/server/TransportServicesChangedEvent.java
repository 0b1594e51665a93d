/*
 * Domain event carrying the replacement transport service descriptors and their configurations,
 * delivered through ShutdownListener.onTgEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The transport services of a domain, and their configurations, were replaced.
 */
public class TransportServicesChangedEvent extends DomainServiceChangedEvent {

    private final ServiceDescriptor[] services;
    private final Configuration[] configurations;

    public TransportServicesChangedEvent(Domain domain, ServiceDescriptor[] services, Configuration[] configurations) {
        super(domain);
        Assert.notNull(services);
        this.services = services;
        Assert.notNull(configurations);
        // Both arrays pass a null check and are then stored by reference, and the getters return
        // those same arrays, so changes made to them show in the event.
        this.configurations = configurations;
    }

    public ServiceDescriptor[] getServices() {
        return services;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    /**
     * Handlers bound for this event must implement ShutdownListener, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ShutdownListener) handler).onTgEvent(this);
    }
}
