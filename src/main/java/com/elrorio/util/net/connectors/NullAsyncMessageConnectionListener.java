/*
 * Listener that discards both messages and errors; MessageAsyncConnection installs it until start
 * supplies a real listener.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionException;

public class NullAsyncMessageConnectionListener implements AsyncMessageConnection.Listener {

    public void onMessage(AsyncMessageConnection connection, Object message) {

    }

    public void onError(AsyncMessageConnection connection, ConnectionException e) {

    }

}
