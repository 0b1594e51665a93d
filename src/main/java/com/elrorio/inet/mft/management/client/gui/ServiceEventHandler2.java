/*
 * Declares a handler type with one callback that receives a CertificateRequestEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler2
        extends EventHandler {

    // region Operations
    public void onServiceEvent(CertificateRequestEvent event);
    // endregion
}
