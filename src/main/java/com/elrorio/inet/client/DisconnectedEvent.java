package com.elrorio.inet.client;

import java.util.EventObject;

/**
 * Tells that the client disconnected from a mail server.
 */
public class DisconnectedEvent extends EventObject {

    private String host;

    /**
     * The host is stored as given; nothing here checks it.
     */
    public DisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
