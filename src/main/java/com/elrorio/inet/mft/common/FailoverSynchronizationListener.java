/*
 * Callback FailoverSynchronizationEvent.accept calls, passing whether synchronization succeeded
 * and its error text.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link FailoverSynchronizationEvent}s.
 */
public interface FailoverSynchronizationListener extends EventHandler {

    void handle(FailoverSynchronizationEvent event);
}
