/*
 * Declares onDirectoryMonitorDeleted, the callback for DirectoryMonitorDeletedEvent;
 * DirectoryDeletedEventHandler extends it.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link DirectoryMonitorDeletedEvent}s.
 */
public interface DirectoryMonitorDeletedListener extends EventHandler {

    void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent event);
}
