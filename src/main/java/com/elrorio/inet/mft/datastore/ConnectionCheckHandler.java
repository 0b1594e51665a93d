package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ConnectionCheckEvent}s: a data store testing its database connection.
 */
public interface ConnectionCheckHandler extends EventHandler {

    /**
     * Report a failure as the request's error; call setHandled once tested.
     */
    void checkConnection(ConnectionCheckEvent event);
}
