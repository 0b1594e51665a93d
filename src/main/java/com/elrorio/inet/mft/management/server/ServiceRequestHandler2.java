package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ServiceRequestEvent2}: stores the descriptor of a service it supports.
 */
public interface ServiceRequestHandler2 extends EventHandler {

    /**
     * A handler stores the descriptor only for services it supports.
     */
    void handle(ServiceRequestEvent2 event);
}
