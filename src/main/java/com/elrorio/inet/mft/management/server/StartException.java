package com.elrorio.inet.mft.management.server;

/**
 * The failover connection to the peer server could not be started.
 */
public class StartException extends Exception {

    /**
     * Wraps the failure that stopped the connection to the peer from starting.
     */
    public StartException(Throwable cause) {
        super(cause);
    }
}
