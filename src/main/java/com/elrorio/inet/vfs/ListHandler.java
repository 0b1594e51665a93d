package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link ListEvent}s fired in an event context.
 */
public interface ListHandler extends EventHandler {
    /**
     * Called with each ListEvent fired in the event context.
     */
    void onUploadStarted(ListEvent event);
}
