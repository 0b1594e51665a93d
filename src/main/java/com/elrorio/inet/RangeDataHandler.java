package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangeDataEvent} packets (extended data of a channel).
 */
public interface RangeDataHandler extends EventHandler {

    /**
     * Receives each extended data packet that is dispatched to this handler.
     */
    void onRangeData(RangeDataEvent event);
}
