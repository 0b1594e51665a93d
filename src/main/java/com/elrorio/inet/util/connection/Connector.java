package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * <code>Connector</code> opens {@link Connection}s: actively to a remote address, or
 * passively by accepting them on a local address.
 *
 * @see ActiveSocketConnector
 * @see PassiveSocketConnector
 */
public interface Connector {

    /**
     * @return the address connected to, or listened on.
     */
    String getAddress();

    /**
     * @return the port connected to, or listened on.
     */
    int getPort();

    /**
     * @return the timeout of opening a connection in milliseconds, 0 for none.
     */
    long getTimeout() throws IOException;

    /**
     * Milliseconds, 0 for none, as getTimeout reports; implementations may refuse a value with
     * IOException.
     */
    void setTimeout(long timeout) throws IOException;

    /**
     * Opens the next connection, waiting for it at most the timeout.
     */
    Connection openConnection() throws IOException;

    /**
     * Releases what the connector holds; connections opened stay open.
     */
    void close();

}
