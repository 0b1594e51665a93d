/*
 * Event that carries a validity flag out to handlers and a StreamTransferTask back from them.
 * dispatch offers the event to each handler; a handler that calls setResult stores the task and
 * marks the event handled, and assertHandled checks this afterwards.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent2 extends Event
{
    private final boolean valid;
    private StreamTransferTask result;

    public ResultEvent2(EventContext context, boolean valid)
    {
        super(context);
        this.valid = valid;
    }

    public boolean isValid()
    {
        return valid;
    }

    public StreamTransferTask getResult()
    {
        return result;
    }

    public void setResult(StreamTransferTask result)
    {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResultEvent2 dispatch() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every registered handler must be a SessionHandler3, or this cast throws.
     */
    protected void accept(EventHandler handler)
    {
        ((SessionHandler3) handler).onTransferEvent(this);
    }
}
