package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoopEvent} events.
 */
public interface ShutdownEventHandler extends EventHandler {

    /**
     * Receives each NoopEvent that is dispatched to this handler.
     */
    void handleNoop(NoopEvent event);
}
