package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;

public interface SyncMessageAsyncConnector {

    void start(SyncMessageAsyncConnector$Listener listener) throws ConnectorException;

    void stop();

}
