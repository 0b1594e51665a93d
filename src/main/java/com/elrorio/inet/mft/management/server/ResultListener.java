/*
 * Declares onQgEvent, the callback that receives a LogServiceChangedEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LogServiceChangedEvent}.
 */
public interface ResultListener extends EventHandler {

    void onQgEvent(LogServiceChangedEvent event);
}
