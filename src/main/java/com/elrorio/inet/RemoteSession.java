/*
 * Session subtype built with the value 2. Its constructor registers message classes and then runs
 * the handshake, so a constructed instance has completed the handshake or the constructor has
 * thrown IOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.PositionException;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class RemoteSession extends BaseSession {
    public static int depth;

    public RemoteSession(Connection connection, SessionFactory factory) throws IOException {
        super(2, connection, factory);
        int currentDepth = depth;
        registerMessageClasses();
        handshake();

        // A nonzero depth, read on entry, flips the shared Event.eventToggle.
        if (currentDepth != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Empty, so no position is rejected.
     */
    protected void checkVersion(int position) throws PositionException {
    }
}
