package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link QuitEvent} events.
 */
public interface QuitEventHandler extends EventHandler {

    /**
     * Receives each QUIT command that is dispatched to this handler.
     */
    void handleQuit(QuitEvent event);
}
