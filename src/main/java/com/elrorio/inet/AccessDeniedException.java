package com.elrorio.inet;

/**
 * The credentials of a login were refused.
 */
public class AccessDeniedException extends ProtocolException2 {

    /**
     * For a refusal that has no detail message.
     */
    public AccessDeniedException() {
    }

    public AccessDeniedException(String message) {
        super(message);
    }
}
