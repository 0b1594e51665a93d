/*
 * Declares the single callback, handle, that receives a KeyStoreEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyStoreEvent}.
 */
public interface KeyStoreEventHandler extends EventHandler {

    void handle(KeyStoreEvent event);
}
