package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link CountEvent}s fired in an event context.
 */
public interface CountHandler extends EventHandler {
    /**
     * Called with each CountEvent fired in the event context.
     */
    void denyAboveLimit(CountEvent event);
}
