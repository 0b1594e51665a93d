/*
 * Listener for SyncMessageAsyncConnector that ignores both the connection and the error callback,
 * for callers needing no notifications.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncMessageConnection;

public class NullSyncMessageAsyncConnectorListener implements SyncMessageAsyncConnector.Listener {

    public void onConnection(SyncMessageAsyncConnector connector, SyncMessageConnection connection) {

    }

    public void onError(SyncMessageAsyncConnector connector, ConnectorException e) {

    }

}
