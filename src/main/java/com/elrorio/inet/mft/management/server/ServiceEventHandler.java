package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ServiceEvent}: supplies the certificates and keys of the key store.
 */
public interface ServiceEventHandler extends EventHandler {

    /**
     * Supplies the certificates and keys of the key store on the event.
     */
    void onServiceEvent(ServiceEvent event);
}
