/*
 * Event that carries a required name and collects a resource list from handlers. fire passes the
 * event to each handler through TaskEventHandler.handleEvent and returns the event for chaining.
 * setResources stores a non-null array and marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceListEvent extends Event {

    private final String name;
    private ResourceDescriptor[] resources;

    public ResourceListEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ResourceDescriptor[] getResources() {
        // Never returns null: until a handler sets resources, each call returns a new empty array.
        return resources != null ? resources : new ResourceDescriptor[0];
    }

    public void setResources(ResourceDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
        setHandled();
    }

    public ResourceListEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TaskEventHandler) eventHandler).handleEvent(this);
    }
}
