/*
 * Collects the stored ServiceDescriptor objects of a domain from handlers cast to
 * ServiceLoadHandler. Each handler may add descriptors or report a failure through setError. After
 * all handlers have run, execute throws a HandleException if an error was reported; otherwise it
 * returns the loader for getDescriptors.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the stored service descriptors of a domain.
 */
public class DomainServiceLoader extends Event {

    private final Domain domain;
    private final List descriptors = new ArrayList();
    /**
     * Only the last reported error survives, because a later setError overwrites an earlier one.
     */
    private Throwable error;

    public DomainServiceLoader(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        descriptors.add(descriptor);
    }

    public ServiceDescriptor[] getDescriptors() {
        return (ServiceDescriptor[]) descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public DomainServiceLoader execute() throws HandleException {
        iterateHandlers();
        // Descriptors added before or after the error stay in the list, but the throw means this
        // call never returns the loader to its caller.
        if (error != null) {
            throw new HandleException(error, this);
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceLoadHandler) handler).onLoad(this);
    }
}
