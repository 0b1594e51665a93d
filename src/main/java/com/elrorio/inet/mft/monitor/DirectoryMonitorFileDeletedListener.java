/*
 * Declares onFileDeleted, the callback that receives a DirectoryMonitorFileDeletedEvent.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link DirectoryMonitorFileDeletedEvent}s.
 */
public interface DirectoryMonitorFileDeletedListener extends EventHandler {

    void onFileDeleted(DirectoryMonitorFileDeletedEvent event);
}
