package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link HandledAccountEvent}s fired in an event context.
 */
public interface GroupListener extends EventHandler {
    /**
     * Called with each HandledAccountEvent fired in the event context.
     */
    void onSetAccount(HandledAccountEvent event);
}
