package com.elrorio.inet.session2;

import java.util.EventObject;

/**
 * Tells that the session disconnected from a mail server.
 */
public class DisconnectEvent extends EventObject {

    private String host;

    /**
     * Host is stored unchecked; a null source makes EventObject throw IllegalArgumentException.
     */
    public DisconnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
