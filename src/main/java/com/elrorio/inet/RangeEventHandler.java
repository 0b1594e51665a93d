package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangeCommandEvent} events.
 */
public interface RangeEventHandler extends EventHandler {

    /**
     * Receives each RangeCommandEvent that is dispatched to this handler.
     */
    void handleRange(RangeCommandEvent event);
}
