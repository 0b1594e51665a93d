/*
 * Event carrying a name and a required target class, which collects ServiceEditor handlers from
 * the subscribers it reaches. A caller builds it, calls dispatch, then reads getHandlers to obtain
 * every editor added during dispatch.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassEvent extends Event
{
    // member variables --------------------------------------------------------

    private final String name;
    private final Class targetClass;
    private final List handlers;
    public static int createdCount;

    // constructors ------------------------------------------------------------

    public ClassEvent(EventContext context, String name, Class targetClass)
    {
        super(context);
        int x = ClassEvent.createdCount;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(targetClass);
        this.targetClass = targetClass;
        handlers = new ArrayList();
        if (eventToggle) ClassEvent.createdCount = x + 1;
    }

    // operations --------------------------------------------------------------

    public String getName()
    {
        return name;
    }

    public Class getTargetClass()
    {
        return targetClass;
    }

    public ServiceEditor[] getHandlers()
    {
        // Returns a new array in insertion order on each call, so callers may change it without
        // affecting the list; duplicates are kept.
        return (ServiceEditor[])handlers.toArray(new ServiceEditor[handlers.size()]);
    }

    public void addHandler(ServiceEditor handler)
    {
        Assert.notNull(handler);
        handlers.add(handler);
    }

    public ClassEvent dispatch()
    {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler passed here must implement ServiceEventHandler4, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((ServiceEventHandler4)handler).onServiceContext(this);
    }
}
