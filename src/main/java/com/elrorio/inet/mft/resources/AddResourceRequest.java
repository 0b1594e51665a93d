/*
 * Request event asking a domain to store a resource descriptor. fire runs it past each bound
 * Handler, which has no result to return and signals success by calling setHandled, and fire
 * returns the request for chaining.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Adds a remote resource to a domain, or replaces the one of the same name.
 */
public class AddResourceRequest extends Event {

    private final ResourceDescriptor resourceDescriptor;

    public AddResourceRequest(EventContext context, ResourceDescriptor resourceDescriptor) {
        super(context);
        // A null descriptor fails here, so handlers can rely on getResourceDescriptor being
        // non-null.
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setHandled() {
        super.setHandled();
    }

    public AddResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * A bound handler that does not implement Handler fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Answers {@link AddResourceRequest}s.
     */
    public interface Handler extends EventHandler {
        void handle(AddResourceRequest request);
    }
}
