/*
 * Callback LogRotatedEvent.accept calls with the closed and the new log path.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link LogRotatedEvent}s.
 */
public interface LogRotatedListener extends EventHandler {

    void onLogRotated(LogRotatedEvent event);
}
