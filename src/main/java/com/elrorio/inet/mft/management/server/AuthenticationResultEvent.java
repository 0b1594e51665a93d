/*
 * Event that asks for the descriptor of a running service. A handler, cast to ResourceRow, answers
 * through setDescriptor, which marks the event handled. execute fails when no handler answered.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the descriptor that describes a running service; the handler that created the service answers.
 */
public class AuthenticationResultEvent extends Event {

    private final BindableEventHandler service;
    private ServiceDescriptor descriptor;

    public AuthenticationResultEvent(EventContext context, BindableEventHandler service) {
        super(context);
        Assert.notNull(service);
        this.service = service;
    }

    public BindableEventHandler getService() {
        return service;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Rejects null, so a handled event always carries a descriptor.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        setHandled();
    }

    public AuthenticationResultEvent execute() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no handler called setDescriptor.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ResourceRow) handler).describeService(this);
    }
}
