package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of BroadcastEvent events.
 */
public interface SessionHandler5 extends EventHandler {
    /**
     * Handles passed BroadcastEvent.
     */
    void visit(BroadcastEvent broadcastEvent);
}
