/*
 * Callback contract through which a handler receives each CertificateEvent dispatched to it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CertificateEventHandler extends EventHandler {

    void handleCertificateEvent(CertificateEvent event);
}
