/*
 * Callback ManagerConnectedEvent.accept calls with the address of the connecting management
 * client.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link ManagerConnectedEvent}s.
 */
public interface ManagerConnectedListener extends EventHandler {

    void logManagerConnected(ManagerConnectedEvent event);
}
