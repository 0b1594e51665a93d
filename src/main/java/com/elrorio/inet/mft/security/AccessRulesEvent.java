/*
 * Wraps an array of IP access rules in an event; fire runs the bound handlers through
 * iterateHandlers, checks with assertHandled that one marked it handled, and returns the event,
 * while accept passes it to each handler as a QuotaReportHandler through replaceRules.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccessRulesEvent extends Event
{

    public AccessRulesEvent(EventContext eventContext, IPAccessRule accessRules[])
    {
        super(eventContext);
        Assert.notNull(accessRules);
        rules = accessRules;
    }

    public IPAccessRule[] getRules()
    {
        return rules;
    }

    public void setHandled()
    {
        super.setHandled();
    }

    public AccessRulesEvent fire()
        throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler)
    {
        ((QuotaReportHandler)handler).replaceRules(this);
    }

    /**
     * Holds the caller's array itself, not a copy, so later changes to that array show through
     * getRules.
     */
    private final IPAccessRule rules[];
}
