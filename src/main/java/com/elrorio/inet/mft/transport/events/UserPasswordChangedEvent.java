/*
 * Reports a password change for an account. The username is not stored; it is read from the
 * account's login on each getUsername call, and fire runs the inherited iterateHandlers.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user changed the password of an account.
 */
public class UserPasswordChangedEvent extends Event {

    private final Account account;
    private final String password;

    public UserPasswordChangedEvent(EventContext context, Account account, String password) {
        super(context);
        // The account must be non-null because getUsername dereferences it; the password is not
        // checked.
        Assert.notNull(account);
        this.account = account;
        this.password = password;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Reads the login at call time, so it reflects the account's current value.
     */
    public String getUsername() {
        return account.getLogin();
    }

    public String getPassword() {
        return password;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link UserPasswordChangedEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(UserPasswordChangedEvent event);
    }
}
