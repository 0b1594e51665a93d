package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store for the account of a login that an outside
 * service (LDAP, database, PAM...) has just authenticated. When the store has
 * no such account, it makes one from the account source (an account template),
 * with the filter applied to the template's paths, and stores it.
 */
public class GetOrCreateAccountEvent extends Event {

    private final String login;
    private final String password;
    private final StringFilter filter;
    private final Account2 accountSource;
    private Account account;

    /**
     * All four are asserted non-null here, before any store sees the event.
     */
    public GetOrCreateAccountEvent(EventContext context, String login, String password, StringFilter filter,
                                   Account2 accountSource) {
        super(context);
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(filter);
        this.filter = filter;
        Assert.notNull(accountSource);
        this.accountSource = accountSource;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public StringFilter getFilter() {
        return filter;
    }

    public Account2 getAccountSource() {
        return accountSource;
    }

    /**
     * Null until a store answers through setAccount.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Answering marks the event handled; null is rejected, so a store must always supply an
     * account.
     */
    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }

    /**
     * Named execute rather than fire; throws unless a store answered, so a login never goes
     * without an account silently.
     */
    public GetOrCreateAccountEvent execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GetOrCreateAccountHandler) handler).onGetOrCreateAccount(this);
    }
}
