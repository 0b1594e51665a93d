package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain's data store for the account of a login. The account stays
 * null when the store has none of that login.
 */
public class GetAccountEvent extends Event {

    private final String login;
    private Account account;

    public GetAccountEvent(EventContext context, String login) {
        super(context);
        Assert.notNull(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Null is rejected, so a store with no such login answers by not calling this.
     */
    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }

    /**
     * No handled check, so when no store answers, the account just stays null.
     */
    public GetAccountEvent fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GetAccountHandler) handler).onGetAccount(this);
    }
}
