/*
 * Carries a non-null text value through the event context; fire runs the bound handlers, calls
 * assertHandled and returns the event, and accept hands it to each handler as an
 * UploadQuotaStatusHandler through removeBlockRule.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class TextEvent extends Event
{

    public TextEvent(EventContext eventContext, String value)
    {
        super(eventContext);
        Assert.notNull(value);
        text = value;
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

    protected void accept(EventHandler handler)
    {
        ((UploadQuotaStatusHandler)handler).removeBlockRule(this);
    }

    /**
     * Checked for null once in the constructor and never reassigned.
     */
    private final String text;
}
