package com.elrorio.inet.mft.management.client.gui;

/**
 * Thrown by {@link LoginEvent#dispatch()} when a password the user entered is refused.
 */
public class LoginException extends Exception {

    /**
     * No message; subclasses carry the reason for the refusal.
     */
    public LoginException() {
        super();
    }
}
