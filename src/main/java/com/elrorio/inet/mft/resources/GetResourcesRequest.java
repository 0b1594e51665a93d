/*
 * Request event that lists a domain's resource descriptors: fire passes it to bound handlers, one
 * fills it through setDescriptors, and the caller reads getDescriptors from the returned request.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Lists the remote resources of a domain.
 */
public class GetResourcesRequest extends Event {

    private ResourceDescriptor[] descriptors;

    public GetResourcesRequest(EventContext context) {
        super(context);
    }

    public ResourceDescriptor[] getDescriptors() {
        return descriptors;
    }

    /**
     * Null is refused, but an empty array is accepted; the array is stored as given, not copied.
     */
    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        setHandled();
    }

    public GetResourcesRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Answers {@link GetResourcesRequest}s.
     */
    public interface Handler extends EventHandler {
        void handle(GetResourcesRequest request);
    }
}
