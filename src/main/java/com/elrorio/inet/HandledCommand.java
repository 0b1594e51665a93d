/*
 * Context event that wraps a non-null HandledEvent target and is delivered to FileEventHandler2
 * handlers. iterateAndAssert runs the handlers, then asserts that the event was marked handled,
 * and returns itself for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class HandledCommand
    extends ContextEvent
{

    public HandledCommand(Session session, HandledEvent event)
    {
        super(session);
        Assert.notNull(event);
        target = event;
    }

    public HandledEvent getTarget()
    {
        return target;
    }

    public void setHandled()
    {
        super.setHandled();
    }

    public HandledCommand iterateAndAssert()
        throws HandleException
    {
        iterateHandlers();
        // Checked only after the handlers have run, so any one of them may mark the event;
        // otherwise assertHandled can raise HandleException.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler)
    {
        ((FileEventHandler2)handler).handle(this);
    }

    private final HandledEvent target;
}
