/*
 * Defines an event that carries a service name and descriptor to handlers. A handler answers by
 * supplying a ServiceEditor through setPanel. fire calls iterateHandlers and then assertHandled.
 * In this class only setPanel marks the event handled, so after fire the caller reads the editor a
 * handler supplied through getPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent
        extends Event {

    // region Fields
    private final String name;
    private final ServiceDescriptor descriptor;
    private ServiceEditor panel;
    // endregion

    // region Constructors
    public ServiceEvent(EventContext context, String name, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }
    // endregion

    // region Mutators
    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceEditor getPanel() {
        return panel;
    }

    public void setPanel(ServiceEditor panel) {
        Assert.notNull(panel);
        // Marks the event handled as soon as a non-null editor is stored.
        this.panel = panel;
        setHandled();
    }
    // endregion

    // region Operations
    public ServiceEvent fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler is cast to ResultEventHandler, so a handler of any other type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResultEventHandler)handler).onResult(this);
    }
    // endregion
}
