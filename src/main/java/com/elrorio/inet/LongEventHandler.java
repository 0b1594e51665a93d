package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongEvent} events.
 */
public interface LongEventHandler extends EventHandler {

    /**
     * Receives each LongEvent event dispatched to this handler.
     */
    void handleLong(LongEvent event);
}
