package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a domain started.
 */
public interface ServiceListener extends EventHandler {

    /**
     * Fired in the domain itself once it started, to start its services.
     */
    void handle(DomainStartedEvent event);
}
