package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * Tells that a socket connection to a host and port has been closed.
 */
public class DisconnectedEvent extends EventObject {

    private String host;
    private int port;

    /**
     * Host and port are stored unchecked; the port is any int, not limited to 0..65535.
     */
    public DisconnectedEvent(Object source, String host, int port) {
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
