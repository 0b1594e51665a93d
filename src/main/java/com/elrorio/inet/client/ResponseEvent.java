package com.elrorio.inet.client;

import com.elrorio.inet.MailMessage;

import java.util.EventObject;

/**
 * Tells that a message was retrieved from the mail server.
 */
public class ResponseEvent extends EventObject {

    private MailMessage message;

    /**
     * The message reference is kept as passed in; it is not copied.
     */
    public ResponseEvent(Object source, MailMessage message) {
        super(source);
        this.message = message;
    }

    public MailMessage getMessage() {
        return message;
    }
}
