package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccessRulesEvent extends Event
{

    public AccessRulesEvent(EventContext eventcontext, IPAccessRule aipaccessrule[])
    {
        super(eventcontext);
        Assert.notNull(aipaccessrule);
        rules = aipaccessrule;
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

    protected void accept(EventHandler eventhandler)
    {
        ((QuotaReportHandler)eventhandler).replaceRules(this);
    }

    private final IPAccessRule rules[];
}
