package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;

public interface AsyncRawAsyncConnector {

    void start(AsyncRawAsyncConnector$Listener listener) throws ConnectorException;

    void stop();

}
