package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyExchangeFinish} events.
 */
public interface ConnectionEventHandler extends EventHandler {

    /**
     * Called once for each key exchange finish dispatched to this handler.
     */
    void handleFinish(KeyExchangeFinish event);
}
