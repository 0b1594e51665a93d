package com.elrorio.inet;

/**
 * A prompt of a keyboard-interactive login could not be answered.
 */
public class PromptException extends com.elrorio.inet.client.ProtocolException {

    /**
     * The message is passed up unchanged. No constructor here takes a cause.
     */
    public PromptException(String message) {
        super(message);
    }
}
