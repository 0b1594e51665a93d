/*
 * Implemented by handlers that EventServiceChangedEvent.accept casts to and then calls onPgEvent
 * on.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EventServiceChangedEvent}.
 */
public interface ConnectionListener extends EventHandler {

    void onPgEvent(EventServiceChangedEvent event);
}
