/*
 * Contract for a connector started with a listener that receives the synchronous raw connections
 * it produces and its errors, and ended with stop.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public interface SyncRawAsyncConnector {

    void start(SyncRawAsyncConnector.Listener listener) throws ConnectorException;

    void stop();

    public interface Listener {

        void onConnection(SyncRawAsyncConnector connector, SyncRawConnection c);

        void onError(SyncRawAsyncConnector connector, ConnectorException e);

    }
}
