/*
 * Event that carries a fixed, non-null Account to GroupListener.onSetAccount handlers. Those
 * handlers must mark it handled themselves, because fire asserts the handled state after they run.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class HandledAccountEvent extends Event {

    private final Account account;


    public HandledAccountEvent(EventContext context, Account account) {
        super(context);

        Assert.notNull(account);

        this.account = account;
    }


    public Account getAccount() {
        return account;
    }


    /**
     * Widens setHandled to public so handlers can call it. Nothing else in this class marks the
     * event handled, so without such a call fire fails its check.
     */
    public void setHandled() {
        super.setHandled();
    }


    public HandledAccountEvent fire() throws HandleException {
        iterateHandlers();

        assertHandled();

        return this;
    }


    protected void accept(EventHandler handler) {
        ((GroupListener)handler).onSetAccount(this);
    }

}
