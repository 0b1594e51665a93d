package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;

public interface AsyncMessageAsyncConnector {

    void start(AsyncMessageAsyncConnector$Listener listener) throws ConnectorException;

    void stop();

    TransportAddress getBindedAddress();

}
