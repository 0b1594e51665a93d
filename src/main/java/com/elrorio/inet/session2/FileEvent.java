/*
 * Event carrying a retrieved MailMessage, the argument of FtpListener.fileReceived; the message is
 * stored as given, null included.
 */
package com.elrorio.inet.session2;

import com.elrorio.inet.MailMessage;

import java.util.EventObject;

/**
 * Tells that a message has been retrieved.
 */
public class FileEvent extends EventObject {

    private MailMessage message;

    public FileEvent(Object source, MailMessage message) {
        super(source);
        this.message = message;
    }

    public MailMessage getMessage() {
        return message;
    }
}
