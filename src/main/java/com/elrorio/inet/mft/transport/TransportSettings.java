package com.elrorio.inet.mft.transport;

import com.elrorio.inet.session.SessionHandler;

/**
 * Receives the settings of a file transfer service listening on one port (FTP).
 */
public interface TransportSettings {

    void setHost(String host);

    void setPort(int port);

    void setKeyAlias(String keyAlias);

    /**
     * The protocol type is given as the session handler, not as a name or a constant.
     */
    void setProtocolType(SessionHandler handler);
}
