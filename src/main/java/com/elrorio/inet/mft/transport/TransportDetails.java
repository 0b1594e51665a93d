package com.elrorio.inet.mft.transport;

import com.elrorio.inet.HandshakeHandler;
import com.elrorio.util.event.EventContext;

/**
 * Settings of a file transfer service (SFTP): its address, the key alias of its
 * host key (the path), the range of its local ports, and the handshake handler
 * of its connections.
 */
public interface TransportDetails {

    String getHost();

    int getPort();

    /**
     * Gives the alias of the host key, not a file path.
     */
    String getPath();

    /**
     * These are Integer rather than int, so either of them may be null.
     */
    Integer getLocalPort();

    Integer getRemotePort();

    /**
     * Makes the handshake handler of the service, bound with its helpers in the
     * context of the service's connections.
     */
    HandshakeHandler getSessionInfo(EventContext context);
}
