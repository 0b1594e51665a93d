package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of ConnectionEvent events.
 */
public interface TransferHandler2 extends EventHandler {
    /**
     * Handles passed ConnectionEvent.
     */
    void visit(ConnectionEvent connectionEvent);
}
