package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NamedParameterEvent} events.
 */
public interface NamedParameterEventHandler extends EventHandler {

    /**
     * Receives each NamedParameterEvent event dispatched to this handler.
     */
    void handle(NamedParameterEvent event);
}
