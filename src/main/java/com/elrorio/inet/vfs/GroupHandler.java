package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link GroupEvent}s fired in an event context.
 */
public interface GroupHandler extends EventHandler {
    /**
     * Called with each GroupEvent fired in the event context.
     */
    void onGetGroup(GroupEvent event);
}
