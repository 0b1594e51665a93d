package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RawMessage} events.
 */
public interface RawMessageHandler extends EventHandler {

    /**
     * Receives each RawMessage that is dispatched to this handler.
     */
    void handleRawMessage(RawMessage event);
}
