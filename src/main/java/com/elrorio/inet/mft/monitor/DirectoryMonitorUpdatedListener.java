/*
 * Declares onDirectoryMonitorUpdated, the callback that receives a DirectoryMonitorUpdatedEvent.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link DirectoryMonitorUpdatedEvent}s.
 */
public interface DirectoryMonitorUpdatedListener extends EventHandler {

    void onDirectoryMonitorUpdated(DirectoryMonitorUpdatedEvent event);
}
