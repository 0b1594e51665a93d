/*
 * Contract for a connector started with a listener that receives the synchronous message
 * connections it produces and its errors, and ended with stop.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncMessageConnection;

public interface SyncMessageAsyncConnector {

    void start(SyncMessageAsyncConnector.Listener listener) throws ConnectorException;

    void stop();

    public interface Listener {

        void onConnection(SyncMessageAsyncConnector connector, SyncMessageConnection c);

        void onError(SyncMessageAsyncConnector connector, ConnectorException e);

    }
}
