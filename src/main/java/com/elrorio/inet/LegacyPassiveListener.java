package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ParameterizedCommand} events.
 */
public interface LegacyPassiveListener extends EventHandler {

    /**
     * Receives each ParameterizedCommand event dispatched to this handler.
     */
    void onCommand(ParameterizedCommand event);
}
