/*
 * Event that asks handlers to supply a ResourceRow for a ResourceDescriptor. A handler that calls
 * setResult marks the event as handled. dispatch runs the handlers and throws HandleException if
 * none of them set a result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEvent2 extends Event {

    private final ResourceDescriptor descriptor;

    /**
     * Null until a handler calls setResult, which rejects null.
     */
    private ResourceRow result;

    public ResourceEvent2(EventContext context, ResourceDescriptor resourceDescriptor) {
        super(context);
        Assert.notNull(resourceDescriptor);
        descriptor = resourceDescriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceRow getResult() {
        return result;
    }

    public void setResult(ResourceRow resourceComponent) {
        Assert.notNull(resourceComponent);
        result = resourceComponent;
        setHandled();
    }

    /**
     * Runs the handlers before assertHandled and returns this, so callers can chain getResult.
     */
    public ResourceEvent2 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast requires every handler reached here to implement ResourceLoadHandler.
     */
    protected void accept(EventHandler eventHandler) {
        ((ResourceLoadHandler) eventHandler).handleEvent(this);
    }

}
