package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongParamEvent} events.
 */
public interface LongParamEventHandler extends EventHandler {

    /**
     * Receives each LongParamEvent event dispatched to this handler.
     */
    void onEvent(LongParamEvent event);
}
