package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a domain is destroyed.
 */
public interface DomainHandler extends EventHandler {

    /**
     * Lets go of whatever is kept for the destroyed domain.
     */
    void handle(DomainDestroyedEvent event);
}
