package com.elrorio.inet.session2;

import java.util.EventObject;

/**
 * Tells that the session connected to a mail server.
 */
public class ConnectEvent extends EventObject {

    private String host;

    /**
     * Host is not checked and may be null; source must not be.
     */
    public ConnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
