/*
 * Event that carries a name and collects groups for it. A handler answers by calling setGroups,
 * which also marks the event handled. fire runs the handlers and returns the event itself, so a
 * caller can chain getGroups or isHandled onto it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupEvent
extends Event {
    private final String name;
    /**
     * This stays null until a handler calls setGroups.
     */
    private Group[] groups;

    public GroupEvent(EventContext eventContext, String name) {
        super(eventContext);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public Group[] getGroups() {
        return this.groups;
    }

    public void setGroups(Group[] groups) {
        // Null is rejected, so groups set through this method are never null.
        Assert.notNull(groups);
        this.groups = groups;
        // Supplying groups and marking the event handled happen together. A caller can therefore
        // check isHandled before reading getGroups.
        this.setHandled();
    }

    public boolean isHandled() {
        return super.isHandled();
    }

    public GroupEvent fire() {
        // Returning this after iterating lets a caller write a single expression such as new
        // GroupEvent(...).fire().getGroups().
        this.iterateHandlers();
        return this;
    }

    /**
     * Every handler that receives this event must be a DescriptorEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DescriptorEventHandler)eventHandler).onDescriptorEvent(this);
    }
}
