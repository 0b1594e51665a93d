package com.elrorio;

import java.util.Vector;

/**
 * Hands the FTP protocol events of an {@link ExtendedSession} on to the
 * session's {@link EventVisitor}s.
 */
public class ClientEventHandler extends ConnectionListener {
    private final ExtendedSession session;

    public ClientEventHandler(ExtendedSession session) {
        // No owner is needed, because getVisitors is overridden to take the session's listeners.
        super(null);
        this.session = session;
    }

    protected Vector getVisitors() {
        return ExtendedSession.getListeners(session);
    }
}
