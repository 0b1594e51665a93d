package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * Tells that a command line was sent to the SMTP server.
 */
public class SmtpCommandEvent extends EventObject {

    private String command;

    /**
     * The command line is stored as given; only the source is checked, by EventObject.
     */
    public SmtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
