/*
 * Implemented by handlers that DomainActivator.accept casts to and passes the event through
 * handle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DomainActivator}.
 */
public interface DomainListener extends EventHandler {

    void handle(DomainActivator event);
}
