package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * Tells that the client connected to an SMTP server.
 */
public class SmtpConnectEvent extends EventObject {

    private String host;

    /**
     * Host is not checked and may be null; source must not be.
     */
    public SmtpConnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
