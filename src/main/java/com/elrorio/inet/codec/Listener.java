package com.elrorio.inet.codec;

import java.util.EventListener;

/**
 * Listener of a {@link Connection2}: its connection, its disconnection and the text it receives.
 */
public interface Listener extends EventListener {

    /**
     * Implementations that need only the received text can extend ExpectBase.
     */
    void connected(ServerEvent event);

    void disconnected(ClientEvent event);

    void dataReceived(InputChunk event);
}
