/*
 * Request that a data store remove the account of a login. A handler deletes it and calls
 * setHandled, and fire checks that flag with assertHandled once every handler has run.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store to delete the account of a login.
 */
public class DeleteAccountEvent extends Event {

    private final String login;

    public DeleteAccountEvent(EventContext context, String login) {
        super(context);
        // A null login is refused here, before any handler can see the event.
        Assert.notNull(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Public so a handler can report the deletion; if no handler calls it, assertHandled in fire
     * raises the HandleException.
     */
    public void setHandled() {
        super.setHandled();
    }

    public DeleteAccountEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DeleteAccountHandler) handler).onDeleteAccount(this);
    }
}
