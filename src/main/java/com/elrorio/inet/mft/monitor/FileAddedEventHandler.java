/*
 * Callback a handler implements to receive the file-added events of directory monitors.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link DirectoryMonitorFileAddedEvent}s.
 */
public interface FileAddedEventHandler extends EventHandler {

    void onFileAdded(DirectoryMonitorFileAddedEvent event);
}
