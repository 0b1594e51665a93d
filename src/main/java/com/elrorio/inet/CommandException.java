package com.elrorio.inet;

/**
 * A command cannot be carried out in the session's state, such as before a login.
 */
public class CommandException extends Exception {

    /**
     * Carries no message; getMessage returns null.
     */
    public CommandException() {
    }

    public CommandException(String message) {
        super(message);
    }
}
