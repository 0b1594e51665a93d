package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link OffsetEvent}s fired in an event context.
 */
public interface OffsetHandler extends EventHandler {
    /**
     * Called with each OffsetEvent fired in the event context.
     */
    void onDownloadComplete(OffsetEvent event);
}
