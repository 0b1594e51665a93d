package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangeCommand} events.
 */
public interface RangeCommandHandler extends EventHandler {

    /**
     * Receives each RangeCommand that is dispatched to this handler.
     */
    void handleRangeCommand(RangeCommand event);
}
