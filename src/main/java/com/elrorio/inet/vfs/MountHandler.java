package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link MountEvent}s fired in an event context.
 */
public interface MountHandler extends EventHandler {
    /**
     * Called with each MountEvent fired in the event context.
     */
    void onRename(MountEvent event);
}
