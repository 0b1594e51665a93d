/*
 * Listener for SyncRawAsyncConnector that ignores both the connection and the error callback, for
 * callers needing no notifications.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public class NullSyncRawAsyncConnectorListener implements SyncRawAsyncConnector.Listener {

    public void onConnection(SyncRawAsyncConnector connector, SyncRawConnection connection) {

    }

    public void onError(SyncRawAsyncConnector connector, ConnectorException e) {

    }

}
