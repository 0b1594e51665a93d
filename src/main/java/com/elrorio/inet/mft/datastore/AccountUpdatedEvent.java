/*
 * Notice that a data store saved an account. fire only runs iterateHandlers, with no handled
 * check, so having no listener at all is not an error.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A data store saved an account.
 */
public class AccountUpdatedEvent extends Event {

    private final Account account;

    public AccountUpdatedEvent(EventContext context, Account account) {
        super(context);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Any handler passed here must implement AccountUpdatedListener, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccountUpdatedListener) handler).onAccountUpdated(this);
    }
}
