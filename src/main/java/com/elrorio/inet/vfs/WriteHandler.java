package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link WriteEvent}s fired in an event context.
 */
public interface WriteHandler extends EventHandler {
    /**
     * Called with each WriteEvent fired in the event context.
     */
    void onWrite(WriteEvent event);
}
