/*
 * Carries a ManagedItem that whichever handler answers it fills in; dispatch walks the bound
 * handlers and then asserts that one of them set it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagedItem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DescriptorEvent extends Event
{

    private ManagedItem descriptor;

    public DescriptorEvent(EventContext context)
    {
        super(context);
    }

    public ManagedItem getDescriptor()
    {
        return descriptor;
    }

    public void setDescriptor(ManagedItem descriptor)
    {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        // Marking the event handled here is what lets assertHandled in dispatch pass.
        setHandled();
    }

    public DescriptorEvent dispatch()
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler)
    {
        ((ServiceEventHandler5)handler).onServiceEvent(this);
    }
}
