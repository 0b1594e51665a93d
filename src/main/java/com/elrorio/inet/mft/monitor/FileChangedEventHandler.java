/*
 * Callback a handler implements to receive the file-changed events of directory monitors.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link DirectoryMonitorFileChangedEvent}s.
 */
public interface FileChangedEventHandler extends EventHandler {

    void onFileChanged(DirectoryMonitorFileChangedEvent event);
}
