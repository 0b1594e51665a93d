/*
 * An event that asks for an address to be turned into a deny rule, carrying that address and a
 * reason, both required to be non-null. fire passes the event to each bound handler, casting each
 * one to SecurityEventListener. It then calls assertHandled, so some handler is expected to call
 * setHandled. IPAccessControl.onSecurityEvent does so, except when a deny rule for the address
 * already exists.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPAccessRuleEvent extends Event {
    private final String ruleAddress;
    private final String ruleReason;

    public IPAccessRuleEvent(EventContext eventContext, String ruleAddress, String ruleReason) {
        super(eventContext);
        Assert.notNull(ruleAddress);
        this.ruleAddress = ruleAddress;
        Assert.notNull(ruleReason);
        this.ruleReason = ruleReason;
    }

    public String getAddress() {
        return ruleAddress;
    }

    public String getReason() {
        return ruleReason;
    }

    public void setHandled() {
        super.setHandled();
    }

    public IPAccessRuleEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event type must implement SecurityEventListener, or the cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SecurityEventListener) eventHandler).onSecurityEvent(this);
    }
}
