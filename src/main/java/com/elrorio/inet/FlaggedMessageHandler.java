package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link FlaggedMessage2} events.
 */
public interface FlaggedMessageHandler extends EventHandler {

    /**
     * Handles one FlaggedMessage2 event delivered to this handler.
     */
    void handle(FlaggedMessage2 event);
}
