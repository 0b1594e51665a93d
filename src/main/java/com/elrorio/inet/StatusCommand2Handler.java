package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StatusCommand2} events.
 */
public interface StatusCommand2Handler extends EventHandler {

    /**
     * Receives each StatusCommand2 that is dispatched to this handler.
     */
    void handle(StatusCommand2 event);
}
