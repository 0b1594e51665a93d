package com.elrorio.inet.session;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a data connection that a session opened may be used: handlers deny it, for
 * example, when the peer's address is not allowed.
 */
public class SessionConnectionRequest extends PermissionRequest {

    private final Connection controlConnection;
    private final Connection session;

    /**
     * @param context the session's event context
     * @param controlConnection the session's control connection
     * @param session the data connection to check
     */
    public SessionConnectionRequest(EventContext context, Connection controlConnection, Connection session) {
        super(context);
        Assert.notNull(controlConnection);
        this.controlConnection = controlConnection;
        Assert.notNull(session);
        this.session = session;
    }

    public Connection getControlConnection() {
        return controlConnection;
    }

    /**
     * Returns the data connection to check.
     */
    public Connection getSession() {
        return session;
    }

    public SessionConnectionRequest check() throws PermissionException {
        // Handlers run first, then assertNotDenied, so a denial from any of them makes check
        // throw.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Handlers reached here must implement SessionConnectionHandler; any other kind fails the cast
     * with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SessionConnectionHandler)handler).checkSessionConnection(this);
    }
}
