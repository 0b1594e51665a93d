package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TimeoutEvent}: supplies the authentication timeout.
 */
public interface SecurityConfigListener extends EventHandler {

    /**
     * Supplies the authentication timeout on the event.
     */
    void handleTimeout(TimeoutEvent event);
}
