package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public interface SyncRawAsyncConnector$Listener {

    void onConnection(SyncRawAsyncConnector connector, SyncRawConnection c);

    void onError(SyncRawAsyncConnector connector, ConnectorException e);

}
