package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <code>SecureBinaryEvent</code> events.
 *
 */
public interface SecureEventHandler
    extends EventHandler {

    /**
     * Called when secure binary event is received.
     *
     * @param event status event
     */
    void onStatus(SecureBinaryEvent event);

}
