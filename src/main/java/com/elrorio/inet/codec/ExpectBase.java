package com.elrorio.inet.codec;

/**
 * A {@link Listener} that only takes the text received: the connection and
 * disconnection of the {@link Connection2} are ignored.
 */
public abstract class ExpectBase implements Listener {

    /**
     * Both of these do nothing; subclasses implement only dataReceived.
     */
    public void connected(ServerEvent event) {
    }

    public void disconnected(ClientEvent event) {
    }
}
