package com.elrorio.inet;

/**
 * A channel could not be opened or used.
 */
public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }

    /**
     * The message is taken from the cause's string form.
     */
    public ChannelException(Throwable cause) {
        super(cause);
    }
}
