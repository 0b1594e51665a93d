package com.elrorio.inet.client;

import java.util.EventObject;

/**
 * Tells that the client connected to a mail server.
 */
public class ConnectedEvent extends EventObject {

    private String host;

    /**
     * The host is stored as given; nothing here checks it.
     */
    public ConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
