package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class TextEvent extends Event
{

    public TextEvent(EventContext eventcontext, String s)
    {
        super(eventcontext);
        Assert.notNull(s);
        text = s;
    }

    public String getText()
    {
        return text;
    }

    public void setHandled()
    {
        super.setHandled();
    }

    public TextEvent fire()
        throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler)
    {
        ((UploadQuotaStatusHandler)eventhandler).removeBlockRule(this);
    }

    private final String text;
}
