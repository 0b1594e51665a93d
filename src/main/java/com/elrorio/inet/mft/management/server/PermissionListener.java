package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DescriptorBindEvent}: denies a service that may not be deployed.
 */
public interface PermissionListener extends EventHandler {

    /**
     * Denies the event when the service may not be deployed.
     */
    void checkPermission(DescriptorBindEvent event);
}
