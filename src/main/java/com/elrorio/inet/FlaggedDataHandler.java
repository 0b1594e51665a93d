package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link FlaggedDataEvent} events.
 */
public interface FlaggedDataHandler extends EventHandler {

    /**
     * Handles one FlaggedDataEvent event delivered to this handler.
     */
    void handleFlaggedData(FlaggedDataEvent event);
}
