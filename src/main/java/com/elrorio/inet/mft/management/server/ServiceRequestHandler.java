package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ServiceRequestEvent}: creates the service of the descriptors it supports.
 */
public interface ServiceRequestHandler extends EventHandler {

    /**
     * Each handler creates services only for the descriptors it supports.
     */
    void onServiceRequest(ServiceRequestEvent event);
}
