/*
 * Contract for a connector whose connect call returns a message connection directly or throws
 * ConnectorException.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncMessageSyncConnector {

    AsyncMessageConnection connect() throws ConnectorException;

}
