package com.elrorio.inet.mft.management.client.api;

/**
 * A request of the {@link ManagerSubsystem} to the server failed.
 */
public class ManagerException extends Exception {

    /**
     * Built from either a message or a cause, never both in one instance.
     */
    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(Throwable cause) {
        super(cause);
    }
}
