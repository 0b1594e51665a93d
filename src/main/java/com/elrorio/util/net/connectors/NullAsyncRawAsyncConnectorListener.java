/*
 * Listener for raw connectors that ignores both the connection and the error callback, for callers
 * needing no notifications.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectorException;

public class NullAsyncRawAsyncConnectorListener implements AsyncRawAsyncConnector.Listener {

    public void onConnection(AsyncRawAsyncConnector connector, AsyncRawConnection connection) {

    }

    public void onError(AsyncRawAsyncConnector connector, ConnectorException e) {

    }

}
