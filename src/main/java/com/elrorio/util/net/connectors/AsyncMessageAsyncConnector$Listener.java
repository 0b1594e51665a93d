package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncMessageAsyncConnector$Listener {

    void onConnection(AsyncMessageAsyncConnector connector, AsyncMessageConnection c);

    void onError(AsyncMessageAsyncConnector connector, ConnectorException e);

}
