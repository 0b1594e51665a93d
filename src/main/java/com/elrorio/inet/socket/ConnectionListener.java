package com.elrorio.inet.socket;

import java.util.EventListener;

/**
 * Told when a socket connection is made or lost.
 */
public interface ConnectionListener extends EventListener {

    public void connected(ConnectedEvent evt);

    /**
     * Each method takes its own event class; both carry host and port.
     */
    public void disconnected(DisconnectedEvent evt);
}
