package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyExchangeRequest} events.
 */
public interface KeyExchangeRequestHandler extends EventHandler {

    /**
     * Receives each KeyExchangeRequest event dispatched to this handler.
     */
    void onKeyExchangeRequest(KeyExchangeRequest event);
}
