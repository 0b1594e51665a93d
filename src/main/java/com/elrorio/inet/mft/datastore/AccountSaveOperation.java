package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Saves an account in the domain's data store, through an {@link UpdateAccountEvent}.
 */
public class AccountSaveOperation {

    private final EventContext context;
    private final Account account;

    public AccountSaveOperation(EventContext context, Account account) {
        this.context = context;
        this.account = account;
    }

    public void execute() throws HandleException {
        new UpdateAccountEvent(context, account).fire();
    }
}
