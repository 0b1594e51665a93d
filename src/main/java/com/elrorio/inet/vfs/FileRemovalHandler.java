package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link FileRemovalRequest}s fired in an event context.
 */
public interface FileRemovalHandler extends EventHandler {
    /**
     * Called with each FileRemovalRequest fired in the event context.
     */
    void onFileRemoval(FileRemovalRequest event);
}
