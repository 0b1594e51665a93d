package com.elrorio.inet.session2;

import java.util.EventObject;

/**
 * Tells that a command was sent to the mail server.
 */
public class CommandEvent extends EventObject {

    private String command;

    /**
     * EventObject rejects a null source; command is stored unchecked and may be null.
     */
    public CommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
