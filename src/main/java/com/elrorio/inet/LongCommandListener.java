package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongCommand} events.
 */
public interface LongCommandListener extends EventHandler {

    /**
     * Receives each LongCommand event dispatched to this handler.
     */
    void onLongCommand(LongCommand event);
}
