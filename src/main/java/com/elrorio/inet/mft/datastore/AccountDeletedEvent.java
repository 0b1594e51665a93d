/*
 * Tells AccountDeletedListener handlers that an account was deleted; since it extends Event
 * directly, not AbstractDomainEvent, it defines its own fire.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A data store deleted an account.
 */
public class AccountDeletedEvent extends Event {

    private final Account account;

    public AccountDeletedEvent(EventContext context, Account account) {
        super(context);
        // Not null-checked, so getAccount may return null.
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Handlers must implement AccountDeletedListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccountDeletedListener) handler).onAccountDeleted(this);
    }
}
