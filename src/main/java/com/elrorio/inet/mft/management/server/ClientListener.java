/*
 * Implemented by handlers that DatastoreServiceChangedEvent.accept casts to and then calls
 * onOgEvent on.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DatastoreServiceChangedEvent}.
 */
public interface ClientListener extends EventHandler {

    void onOgEvent(DatastoreServiceChangedEvent event);
}
