package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a domain stopped.
 */
public interface ServiceEventHandler extends EventHandler {

    /**
     * Fired in the domain itself once it stopped.
     */
    void handle(DomainStoppedEvent event);
}
