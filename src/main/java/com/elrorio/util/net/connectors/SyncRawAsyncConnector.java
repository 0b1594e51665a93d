package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;

public interface SyncRawAsyncConnector {

    void start(SyncRawAsyncConnector$Listener listener) throws ConnectorException;

    void stop();

}
