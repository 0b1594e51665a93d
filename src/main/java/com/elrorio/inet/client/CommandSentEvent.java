package com.elrorio.inet.client;

import java.util.EventObject;

/**
 * Tells that a command was sent to the mail server.
 */
public class CommandSentEvent extends EventObject {

    private String command;

    /**
     * The command text is stored as given; a null is not rejected.
     */
    public CommandSentEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
