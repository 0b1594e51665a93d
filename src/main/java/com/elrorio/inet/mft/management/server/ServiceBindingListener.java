package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TransportServiceLister}: adds the class of the transport service it creates.
 */
public interface ServiceBindingListener extends EventHandler {

    /**
     * Adds the class of its transport service to the given lister.
     */
    void handleTeardown(TransportServiceLister lister);
}
