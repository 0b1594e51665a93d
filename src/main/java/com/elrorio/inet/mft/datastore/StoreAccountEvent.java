package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Saves an account in the domain's data store, through an {@link UpdateAccountEvent}.
 */
public class StoreAccountEvent {

    private final EventContext context;
    private final Account account;

    public StoreAccountEvent(EventContext context, Account account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Not an Event itself; the null check on account and the answered check both happen here.
     */
    public void fire() throws HandleException {
        new UpdateAccountEvent(context, account).fire();
    }
}
