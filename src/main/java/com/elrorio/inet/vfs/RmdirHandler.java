package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link RmdirEvent}s fired in an event context.
 */
public interface RmdirHandler extends EventHandler {
    /**
     * Called with each RmdirEvent fired in the event context.
     */
    void onUploadAborted(RmdirEvent event);
}
