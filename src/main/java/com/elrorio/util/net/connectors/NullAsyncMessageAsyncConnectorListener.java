/*
 * Listener for message connectors that ignores both the connection and the error callback, for
 * callers that must pass a listener but want no notifications.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;

public class NullAsyncMessageAsyncConnectorListener implements AsyncMessageAsyncConnector.Listener {

    public void onConnection(AsyncMessageAsyncConnector connector, AsyncMessageConnection connection) {

    }

    public void onError(AsyncMessageAsyncConnector connector, ConnectorException e) {

    }

}
