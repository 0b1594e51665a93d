/*
 * Reports a logout over a session. Like UserLoginEvent, it reads the addresses from the session's
 * connection and keeps the session and the username, but it has no success flag.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user logged out over a session.
 */
public class UserLogoutEvent extends AbstractTransportEvent {

    private final Session session;
    private final String username;

    /**
     * Chains to the private constructor because super must be the first statement, so the
     * connection is fetched from the session once, as an argument. A null session throws
     * NullPointerException.
     */
    public UserLogoutEvent(EventContext context, Session session, String username) {
        this(context, session, session.getConnection(), username);
    }

    private UserLogoutEvent(EventContext context, Session session, Connection connection, String username) {
        super(context, connection.getLocalAddress(), connection.getLocalPort(),
              connection.getRemoteAddress(), connection.getRemotePort());
        this.session = session;
        this.username = username;
    }

    public Session getSession() {
        return session;
    }

    public String getUsername() {
        return username;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link UserLogoutEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(UserLogoutEvent event);
    }
}
