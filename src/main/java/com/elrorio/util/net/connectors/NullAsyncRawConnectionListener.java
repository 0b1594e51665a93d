/*
 * Listener that discards incoming data and errors, for raw connections whose owner needs no
 * callbacks.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectionException;

public class NullAsyncRawConnectionListener implements AsyncRawConnection.Listener {

    public void onData(AsyncRawConnection connection, byte[] buf, int off, int read) {

    }

    public void onError(AsyncRawConnection connection, ConnectionException e) {

    }

}
