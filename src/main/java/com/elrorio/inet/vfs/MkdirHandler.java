package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link MkdirEvent}s fired in an event context.
 */
public interface MkdirHandler extends EventHandler {
    /**
     * Called with each MkdirEvent fired in the event context.
     */
    void onDownloadStarted(MkdirEvent event);
}
