package com.elrorio.inet.mft.transport;

import com.elrorio.inet.HandshakeHandler;

/**
 * Receives the settings of a file transfer service (SFTP): its host, port,
 * host key alias (the remote path) and handshake handler (the state).
 */
public interface TransportCallback {

    /**
     * Receives the service's host.
     */
    void setUsername(String host);

    void setPort(int port);

    /**
     * The host key alias arrives here as the remote path.
     */
    void setRemotePath(String path);

    void setState(HandshakeHandler handshake);
}
