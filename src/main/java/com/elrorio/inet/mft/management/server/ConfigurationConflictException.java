package com.elrorio.inet.mft.management.server;

/**
 * A failover configuration clashes with the one in use.
 */
public class ConfigurationConflictException extends Exception {

    /**
     * Checked; the message describes the clash to the caller.
     */
    public ConfigurationConflictException(String message) {
        super(message);
    }
}
