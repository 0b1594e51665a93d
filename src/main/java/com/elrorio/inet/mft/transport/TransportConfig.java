package com.elrorio.inet.mft.transport;

import com.elrorio.inet.session.SessionHandler;
import com.elrorio.util.event.EventContext;

/**
 * Settings of a file transfer service listening on one port (FTP): its address,
 * the key alias of its certificate, and the protocol handler of its connections.
 */
public interface TransportConfig {

    /**
     * The host and the port together give the address the service listens on.
     */
    String getHost();

    int getPort();

    String getKeyAlias();

    /**
     * Makes the protocol handler of the service, bound with its helpers in the
     * context of the service's connections.
     */
    SessionHandler createProtocol(EventContext eventContext);
}
