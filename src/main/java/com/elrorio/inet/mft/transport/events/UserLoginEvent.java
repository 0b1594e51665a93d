/*
 * Reports a login attempt over a session. The server and client addresses come from the session's
 * connection, while the session itself, the username and the success flag are kept for handlers.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user logged in (or failed to log in) over a session.
 */
public class UserLoginEvent extends AbstractTransportEvent {

    private final Session session;
    private final String username;
    private final boolean success;

    /**
     * Delegates to the private constructor because the call to super must come first; the
     * connection is read from the session once and passed in as an argument. A null session throws
     * NullPointerException here.
     */
    public UserLoginEvent(EventContext context, Session session, String username, boolean success) {
        this(context, session, session.getConnection(), username, success);
    }

    private UserLoginEvent(EventContext context, Session session, Connection connection, String username,
                           boolean success) {
        super(context, connection.getLocalAddress(), connection.getLocalPort(),
              connection.getRemoteAddress(), connection.getRemotePort());
        this.session = session;
        this.username = username;
        this.success = success;
    }

    public Session getSession() {
        return session;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Requires a UserLoginEvent.Handler; other handler types fail the cast.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link UserLoginEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(UserLoginEvent event);
    }
}
