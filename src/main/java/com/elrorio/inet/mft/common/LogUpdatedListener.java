/*
 * Callback LogUpdatedEvent.accept calls with the audit record just written.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link LogUpdatedEvent}s.
 */
public interface LogUpdatedListener extends EventHandler {

    void onLogUpdated(LogUpdatedEvent event);
}
