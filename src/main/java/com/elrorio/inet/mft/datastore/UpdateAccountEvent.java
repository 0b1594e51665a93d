package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store to save an account, adding it when the store
 * has none of its login.
 */
public class UpdateAccountEvent extends Event {

    private final Account account;

    public UpdateAccountEvent(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Public so a handler can mark the save done; it takes no result.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Throws unless a handler called setHandled, so an unsaved account is never silent.
     */
    public UpdateAccountEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((UpdateAccountHandler) handler).onUpdateAccount(this);
    }
}
