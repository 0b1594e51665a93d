package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link ReadEvent}s fired in an event context.
 */
public interface ReadHandler extends EventHandler {
    /**
     * Called with each ReadEvent fired in the event context.
     */
    void onDirectoryCreate(ReadEvent event);
}
