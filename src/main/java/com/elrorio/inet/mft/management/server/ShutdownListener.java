/*
 * Declares onTgEvent, the callback that receives a TransportServicesChangedEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TransportServicesChangedEvent}.
 */
public interface ShutdownListener extends EventHandler {

    void onTgEvent(TransportServicesChangedEvent event);
}
