package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link ItemEvent2}s fired in an event context.
 */
public interface ItemHandler extends EventHandler {
    /**
     * Called with each ItemEvent2 fired in the event context.
     */
    void onDirectoryChange(ItemEvent2 event);
}
