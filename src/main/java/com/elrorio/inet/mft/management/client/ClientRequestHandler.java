package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ClientOptionsEvent}: provides the options the management client offers.
 */
public interface ClientRequestHandler extends EventHandler {
    /**
     * Called with each ClientOptionsEvent dispatched to this handler.
     */
    void handle(ClientOptionsEvent event);
}
