/*
 * Contract for a connector whose connect call returns a raw connection or throws
 * ConnectorException.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncRawSyncConnector {

    AsyncRawConnection connect() throws ConnectorException;

}
