/*
 * Lookup event that asks bound handlers for the descriptor of a name. Unlike the other requests,
 * fire never checks the handled mark and declares no HandleException. When no handler calls
 * setResourceDescriptor, the caller gets the request back with a null descriptor.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Looks for the remote resource of a name among those of a domain; the
 * descriptor stays null when there is none.
 */
public class FindResourceRequest extends Event {

    private final String resourceName;
    /**
     * Stays null until a handler answers, and each later answer overwrites the last.
     */
    private ResourceDescriptor resourceDescriptor;

    public FindResourceRequest(EventContext context, String resourceName) {
        super(context);
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
        setHandled();
    }

    /**
     * Returns the request itself, so a caller can write fire().getResourceDescriptor() and test
     * the result for null.
     */
    public FindResourceRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Answers {@link FindResourceRequest}s.
     */
    public interface Handler extends EventHandler {
        void handle(FindResourceRequest request);
    }
}
