package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ChangeDirectoryEvent} events.
 */
public interface TaskEventHandler2 extends EventHandler {

    /**
     * Receives each ChangeDirectoryEvent that is dispatched to this handler.
     */
    void handleChangeDirectory(ChangeDirectoryEvent event);
}
