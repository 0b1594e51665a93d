package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link RecursiveEvent}s fired in an event context.
 */
public interface RecursiveHandler extends EventHandler {
    /**
     * Called with each RecursiveEvent fired in the event context.
     */
    void onDelete(RecursiveEvent event);
}
