package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HexDataEvent2} events.
 */
public interface HexEventHandler extends EventHandler {

    /**
     * Handles one HexDataEvent2 event delivered to this handler.
     */
    void handleHexData(HexDataEvent2 event);
}
