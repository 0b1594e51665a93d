package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

/**
 * Looks up the account of a login in the domain's data store, through a
 * {@link GetAccountEvent}. The account is null when the store has none.
 */
public class AccountLookupEvent {

    private final EventContext context;
    private final String login;
    private Account account;

    public AccountLookupEvent(EventContext context, String login) {
        this.context = context;
        this.login = login;
    }

    /**
     * Unlike the other calls this throws no HandleException, since GetAccountEvent needs no
     * answer; each call fires afresh.
     */
    public AccountLookupEvent execute() {
        account = new GetAccountEvent(context, login).fire().getAccount();
        return this;
    }

    /**
     * Also null until execute has run.
     */
    public Account getAccount() {
        return account;
    }
}
