package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NameStringEvent} events.
 */
public interface NameStringEventHandler extends EventHandler {

    /**
     * Receives each NameStringEvent event dispatched to this handler.
     */
    void handleEvent(NameStringEvent event);
}
