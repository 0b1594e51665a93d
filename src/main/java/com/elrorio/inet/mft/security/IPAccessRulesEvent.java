/*
 * A query event that collects the current IP access rules. A bound AccountEventListener, such as
 * IPAccessControl.provideRules, answers by calling setRules, which stores the array and marks the
 * event handled. After fire, getRules returns that array; it stays null until a handler sets it.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPAccessRulesEvent extends Event {
    private IPAccessRule[] rulesArray;

    public IPAccessRulesEvent(EventContext eventContext) {
        super(eventContext);
    }

    public IPAccessRule[] getRules() {
        return rulesArray;
    }

    public void setRules(IPAccessRule[] r) {
        Assert.notNull(r);
        rulesArray = r;
        setHandled();
    }

    public IPAccessRulesEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((AccountEventListener) eventHandler).provideRules(this);
    }

}
