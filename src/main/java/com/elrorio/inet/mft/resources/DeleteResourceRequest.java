/*
 * Request event naming a resource to remove. fire runs it past each bound Handler, which calls
 * setHandled once it acts, and then checks that mark before returning the request.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Removes the remote resource of a name from a domain.
 */
public class DeleteResourceRequest extends Event {

    private final String resourceName;

    public DeleteResourceRequest(EventContext context, String resourceName) {
        super(context);
        // Only null is rejected; an empty or unknown name reaches the handlers as is.
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Public so any handler can set the mark that fire then checks.
     */
    public void setHandled() {
        super.setHandled();
    }

    public DeleteResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Answers {@link DeleteResourceRequest}s.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteResourceRequest request);
    }
}
