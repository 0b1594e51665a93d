/*
 * Contract for a connector whose connect call returns a synchronous raw connection or throws.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public interface SyncRawSyncConnector {

    SyncRawConnection connect() throws ConnectorException;

}
