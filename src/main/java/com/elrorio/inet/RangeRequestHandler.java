package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangeRequest} events.
 */
public interface RangeRequestHandler extends EventHandler {

    /**
     * Receives each RangeRequest that is dispatched to this handler.
     */
    void handleRangeRequest(RangeRequest event);
}
