package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * Tells that a response was read from the SMTP server.
 */
public class SmtpResponseEvent extends EventObject {

    private String response;

    /**
     * The response text is kept as given and may be null; source must not be.
     */
    public SmtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
