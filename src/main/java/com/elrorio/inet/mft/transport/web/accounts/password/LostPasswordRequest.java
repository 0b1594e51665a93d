/*
 * Event carrying a lost-password request: the domain, the account, the scheme, host and port of
 * the incoming web request, and the expiry date. fire dispatches it to the registered
 * LostPasswordRequest.Handler instances through iterateHandlers and asserts that one of them
 * marked it handled. It then rethrows any exception a handler stored with setError, so the caller
 * sees a handler failure as an exception from fire.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.util.Date;

public class LostPasswordRequest extends Event {
    private Date expirationDate;

    public LostPasswordRequest(Domain eventSource, Account account,
            String scheme, String host, int port, Date expirationDate) {
        super(eventSource);
        boolean tracing = ResetPasswordRequest.traceEnabled;
        // Each reference argument is asserted before it is stored: scheme and host must be valid
        // strings, while port is stored without a check.
        Assert.notNull(eventSource);
        domain = eventSource;
        Assert.notNull(account);
        this.account = account;
        Assert.isValidString(scheme);
        this.scheme = scheme;
        Assert.isValidString(host);
        this.host = host;
        this.port = port;
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
        if (tracing)
            Event.eventToggle = !Event.eventToggle;
    }

    public Domain getDomain() {
        return domain;
    }

    public Account getAccount() {
        return account;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Records the failure and marks the request handled in one step. assertHandled in fire then
     * passes, and the stored error is thrown afterwards.
     */
    public void setError(Exception e) {
        Assert.notNull(e);
        error = e;
        setHandled();
    }

    /**
     * Returns this so a caller can chain on the fired request.
     */
    public LostPasswordRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        if (error != null)
            throw error;
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((LostPasswordRequest.Handler)eventHandler).handle(this);
    }

    private final Domain domain;
    private final Account account;
    private final String scheme;
    private final String host;
    private final int port;
    /**
     * The only mutable field; it stays null unless a handler calls setError.
     */
    private Exception error;

    public interface Handler extends EventHandler {
        void handle(LostPasswordRequest request);
    }
}
