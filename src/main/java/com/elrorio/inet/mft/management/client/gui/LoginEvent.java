/*
 * Carries login credentials and the SSL choice to handlers and brings back a failure. dispatch
 * runs the registered handlers, each reached through accept as a ResultEventHandler2. A handler
 * reports failure through setException, which stores the exception and marks the event handled,
 * and dispatch then rethrows it to the caller. When no exception is recorded, dispatch returns
 * normally.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LoginEvent extends Event {
    private final String username;
    private final Account administrator;
    private final char[] password;
    private final boolean useSsl;
    private LoginException exception;

    public LoginEvent(EventContext ec, String username, Account administrator, char[] password, boolean useSsl) {
        super(ec);

        Assert.notNull(username);
        this.username = username;

        Assert.notNull(administrator);
        this.administrator = administrator;

        Assert.notNull(password);
        this.password = password;

        this.useSsl = useSsl;
    }

    public String getUsername() {
        return username;
    }

    public Account getAdministrator() {
        return administrator;
    }

    /**
     * Returns the caller's own array, so clearing it after login also clears it here.
     */
    public char[] getPassword() {
        return password;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setException(LoginException exception) {
        // A null exception is rejected, so a stored value always means failure.
        Assert.notNull(exception);

        this.exception = exception;
        setHandled();
    }

    public void dispatch() throws LoginException {
        iterateHandlers();

        if (exception != null) {
            throw exception;
        }
    }

    protected void accept(EventHandler handler) {
        ((ResultEventHandler2) handler).handleResult(this);
    }
}
