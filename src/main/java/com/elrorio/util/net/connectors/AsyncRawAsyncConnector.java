/*
 * Contract for a raw-connection connector run by start and stop, which reports the raw connections
 * it produces and its errors to the listener passed to start.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.AsyncRawConnection;

public interface AsyncRawAsyncConnector {

    void start(AsyncRawAsyncConnector.Listener listener) throws ConnectorException;

    void stop();

    public interface Listener {

        void onConnection(AsyncRawAsyncConnector connector, AsyncRawConnection c);

        void onError(AsyncRawAsyncConnector connector, ConnectorException e);

    }
}
