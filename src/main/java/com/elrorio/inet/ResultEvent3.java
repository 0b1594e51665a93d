/*
 * An event that asks handlers to supply a Transfer. setResult stores the Transfer and marks the
 * event handled. dispatch offers the event to each handler and then fails through assertHandled
 * unless setResult was called.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent3 extends Event
{

    private Transfer result;

    public ResultEvent3(EventContext ctx)
    {
        super(ctx);
    }

    public Transfer getResult()
    {
        return result;
    }

    public void setResult(Transfer transfer)
    {
        Assert.notNull(transfer);
        result = transfer;
        setHandled();
    }

    public ResultEvent3 dispatch()
        throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler must be a SessionEventHandler7; any other type fails with ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((SessionEventHandler7)handler).handleSession(this);
    }
}
