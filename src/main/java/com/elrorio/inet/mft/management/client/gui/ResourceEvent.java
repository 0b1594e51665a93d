/*
 * An event that carries a ResourceDescriptor to handlers so that one of them can supply a
 * ResourceEditor. dispatch goes through the registered handlers and passes this event to each one
 * as an ItemEventHandler. A handler answers by calling setResponse, which also marks the event
 * handled. dispatch then calls assertHandled and returns the event, so callers read getResponse
 * afterwards.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEvent extends Event {
    private final ResourceDescriptor resourceDescriptor;
    /**
     * Null until a handler calls setResponse.
     */
    private ResourceEditor response;

    public ResourceEvent(EventContext context, ResourceDescriptor resourceDescriptor) {
        super(context);
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public ResourceEditor getResponse() {
        return response;
    }

    /**
     * A null editor is rejected before the event is marked handled.
     */
    public void setResponse(ResourceEditor response) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    public ResourceEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must implement ItemEventHandler; any other type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ItemEventHandler) handler).handle(this);
    } 
}
