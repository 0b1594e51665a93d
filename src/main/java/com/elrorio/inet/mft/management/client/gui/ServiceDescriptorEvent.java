/*
 * An event that carries a ServiceDescriptor to handlers, each of which is treated as an
 * ItemEventHandler2. A handler answers by calling setResult, which stores a ServiceInfo and marks
 * the event handled. dispatch runs the handlers, then asserts that the event was handled and
 * returns itself so the result can be read directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceDescriptorEvent extends Event {

    private final ServiceDescriptor descriptor;
    private ServiceInfo result;

    public ServiceDescriptorEvent(EventContext eventContext, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Stays null until a handler calls setResult.
     */
    public ServiceInfo getResult() {
        return result;
    }

    /**
     * A null result is rejected, and storing a result is what marks the event handled.
     */
    public void setResult(ServiceInfo result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ServiceDescriptorEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler is cast, so a handler of any other type reached here would throw a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ItemEventHandler2)handler).handle(this);
    }

    public static int instanceCount;

}
