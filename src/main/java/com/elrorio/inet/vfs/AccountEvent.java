/*
 * Event through which handlers supply an Account via onGetAccount. setAccount stores a non-null
 * account and marks the event handled, and fire checks that state only after the handler loop.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class AccountEvent extends Event {

    private Account account;


    public AccountEvent(EventContext context) {
        super(context);
    }


    public Account getAccount() {
        return account;
    }


    public void setAccount(Account account) {
        Assert.notNull(account);

        this.account = account;

        setHandled();
    }


    /**
     * fire succeeds only if some handler called setAccount before assertHandled runs; otherwise it
     * declares HandleException.
     */
    public AccountEvent fire() throws HandleException {
        iterateHandlers();

        assertHandled();

        return this;
    }


    protected void accept(EventHandler handler) {
        ((AccountHandler)handler).onGetAccount(this);
    }

}
