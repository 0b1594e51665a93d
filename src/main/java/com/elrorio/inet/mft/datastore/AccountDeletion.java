package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Deletes the account of a login from the domain's data store, through a
 * {@link DeleteAccountEvent}.
 */
public class AccountDeletion {

    private final EventContext context;
    private final String login;

    public AccountDeletion(EventContext context, String login) {
        this.context = context;
        this.login = login;
    }

    public void execute() throws HandleException {
        new DeleteAccountEvent(context, login).fire();
    }
}
