package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Lists the accounts of the domain's data store, through a {@link ListAccountsEvent}.
 */
public class AccountListEvent {

    private final EventContext context;
    private Account[] accounts;

    public AccountListEvent(EventContext context) {
        this.context = context;
    }

    public AccountListEvent fire() throws HandleException {
        accounts = new ListAccountsEvent(context).fire().getAccounts();
        return this;
    }

    public Account[] getAccounts() {
        return accounts;
    }
}
