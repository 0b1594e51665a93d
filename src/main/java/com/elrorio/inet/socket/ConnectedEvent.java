package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * Tells that a socket connection to a host and port has been made.
 */
public class ConnectedEvent extends EventObject {

    private String host;
    private int port;

    /**
     * Neither host nor port is checked, so any int port, even a negative one, is kept.
     */
    public ConnectedEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
