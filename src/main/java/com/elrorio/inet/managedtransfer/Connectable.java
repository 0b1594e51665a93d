package com.elrorio.inet.managedtransfer;

/**
 * An interface to be implemented by classes that can be connected and
 * disconnected.
 * 
 */
public interface Connectable {


    /**
     * Connects.
     *
     * @throws TransferException if the connection could not be established.
     */
    void connect() throws TransferException;

    /**
     * Disconnects.
     */
    void disconnect();

}
