/*
 * Fetches the data store's account list on each execute call and keeps the latest result for
 * getAccounts.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Lists the accounts of the domain's data store, through a {@link ListAccountsEvent}.
 */
public class AccountStore {

    private final EventContext context;
    /**
     * Null until execute succeeds; if fire throws, it keeps its previous value.
     */
    private Account[] accounts;

    public AccountStore(EventContext context) {
        this.context = context;
    }

    public AccountStore execute() throws HandleException {
        // Throws HandleException, leaving accounts unchanged, when no handler answered the
        // ListAccountsEvent.
        accounts = new ListAccountsEvent(context).fire().getAccounts();
        return this;
    }

    public Account[] getAccounts() {
        return accounts;
    }
}
