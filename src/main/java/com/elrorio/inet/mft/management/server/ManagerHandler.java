/*
 * Declares sendDomainDirectory, the callback that receives a DomainRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DomainRequest}.
 */
public interface ManagerHandler extends EventHandler {

    void sendDomainDirectory(DomainRequest request);
}
