package com.elrorio.inet.session2;

import java.util.EventObject;

/**
 * Tells that a reply was read from the mail server.
 */
public class ReplyEvent extends EventObject {

    private String reply;

    /**
     * The reply is stored as given, unchecked; it may be null.
     */
    public ReplyEvent(Object source, String reply) {
        super(source);
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }
}
