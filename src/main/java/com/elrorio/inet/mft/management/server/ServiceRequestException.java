package com.elrorio.inet.mft.management.server;

/**
 * A service descriptor could not be stored.
 */
public class ServiceRequestException extends Exception {

    public ServiceRequestException(String message) {
        super(message);
    }

    /**
     * Wraps the failure that stopped the descriptor from being stored.
     */
    public ServiceRequestException(Throwable cause) {
        super(cause);
    }
}
