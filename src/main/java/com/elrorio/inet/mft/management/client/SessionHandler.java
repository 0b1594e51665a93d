package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SessionEvent}: provides the open session with the manager server.
 */
public interface SessionHandler extends EventHandler {
    /**
     * Receives the SessionEvent that the session is supplied to.
     */
    void provideSession(SessionEvent event);
}
