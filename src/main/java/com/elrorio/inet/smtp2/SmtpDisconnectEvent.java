package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * Tells that the client disconnected from an SMTP server.
 */
public class SmtpDisconnectEvent extends EventObject {

    private String host;

    /**
     * Host is stored unchecked; EventObject throws IllegalArgumentException on a null source.
     */
    public SmtpDisconnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
