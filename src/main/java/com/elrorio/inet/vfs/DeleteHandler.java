package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link DeleteEvent}s fired in an event context.
 */
public interface DeleteHandler extends EventHandler {
    /**
     * Called with each DeleteEvent fired in the event context.
     */
    void onDownloadAborted(DeleteEvent event);
}
