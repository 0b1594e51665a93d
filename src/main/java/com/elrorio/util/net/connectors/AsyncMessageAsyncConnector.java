/*
 * Contract for a connector that is started with a listener, which is then given the message
 * connections it produces and its errors; stop ends it and getBindedAddress reports the bound
 * address.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncMessageAsyncConnector {

    void start(AsyncMessageAsyncConnector.Listener listener) throws ConnectorException;

    void stop();

    TransportAddress getBindedAddress();

    public interface Listener {

        void onConnection(AsyncMessageAsyncConnector connector, AsyncMessageConnection c);

        void onError(AsyncMessageAsyncConnector connector, ConnectorException e);

    }
}
