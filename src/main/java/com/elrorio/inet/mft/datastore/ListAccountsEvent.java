/*
 * Request for every account of a data store. A handler answers by calling setAccounts, which also
 * marks the event handled. fire then requires that answer and returns the event so the caller can
 * read getAccounts.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store for all its accounts.
 */
public class ListAccountsEvent extends Event {

    private Account[] accounts;

    public ListAccountsEvent(EventContext context) {
        super(context);
    }

    public Account[] getAccounts() {
        return accounts;
    }

    /**
     * Only null is refused, so an empty array is a valid answer meaning no accounts. A later
     * handler's call replaces an earlier handler's array.
     */
    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }

    /**
     * Throws HandleException when no handler called setAccounts; getAccounts would otherwise still
     * be null.
     */
    public ListAccountsEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ListAccountsHandler) handler).onListAccounts(this);
    }
}
