/*
 * Contract for a connector whose connect call returns a synchronous message connection or throws.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncMessageConnection;

public interface SyncMessageSyncConnector {

    SyncMessageConnection connect() throws ConnectorException;

}
