/*
 * Event asking handlers to delete a domain's service descriptor; a handler answers with setHandled
 * on success or setError on failure, and fire turns a recorded error into a HandleException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Removes the stored descriptor of a service of a domain.
 */
public class ServiceDeleteEvent extends Event {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private Throwable error;

    public ServiceDeleteEvent(EventContext context, Domain domain, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public Domain getRequest() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Redeclared as public so other classes can mark success; it only calls the inherited method.
     */
    public void setHandled() {
        super.setHandled();
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        // Recording an error also marks the event handled, so fire gets past assertHandled to the
        // error check; a later setError replaces an earlier one.
        this.error = error;
        setHandled();
    }

    public ServiceDeleteEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        // Runs after assertHandled, and wraps the recorded error together with this event.
        if (error != null) {
            throw new HandleException(error, this);
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceDeleteHandler) handler).onDelete(this);
    }
}
