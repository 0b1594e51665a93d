package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncRawAsyncConnector$Listener {

    void onConnection(AsyncRawAsyncConnector connector, AsyncRawConnection c);

    void onError(AsyncRawAsyncConnector connector, ConnectorException e);

}
