package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SecureBinaryEvent} events.
 */
public interface StatusListener3 extends EventHandler {

    /**
     * Receives each SecureBinaryEvent that is dispatched to this handler.
     */
    void onStatus(SecureBinaryEvent event);
}
