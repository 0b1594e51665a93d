package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangeDataCommand} events.
 */
public interface RangeDataHandler2 extends EventHandler {

    /**
     * Receives each RangeDataCommand that is dispatched to this handler.
     */
    void handleRangeData(RangeDataCommand event);
}
