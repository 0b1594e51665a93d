package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link AuthenticationResultEvent}: describes the services it created.
 */
public interface ResourceRow extends EventHandler {

    /**
     * Adds a description of each service it created to the event.
     */
    void describeService(AuthenticationResultEvent event);
}
