/*
 * Callback ManagerDisconnectedEvent.accept calls with the address of the departing management
 * client.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link ManagerDisconnectedEvent}s.
 */
public interface ManagerDisconnectedListener extends EventHandler {

    void logManagerDisconnected(ManagerDisconnectedEvent event);
}
