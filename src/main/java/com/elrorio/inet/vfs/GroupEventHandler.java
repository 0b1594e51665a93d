package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link GroupEvent2}s fired in an event context.
 */
public interface GroupEventHandler extends EventHandler {
    /**
     * Called with each GroupEvent2 fired in the event context.
     */
    void onSetGroup(GroupEvent2 event);
}
