package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CommandEvent2} events.
 */
public interface ProtocolEventHandler2 extends EventHandler {

    /**
     * Receives each CommandEvent2 that is dispatched to this handler.
     */
    void onCommandEvent(CommandEvent2 event);
}
