/*
 * Implemented by handlers that DriverListSink.accept casts to; they answer through setDrivers on
 * the sink.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DriverListSink}.
 */
public interface DriverListSource extends EventHandler {

    void sendDrivers(DriverListSink event);
}
