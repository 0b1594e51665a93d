package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link StoreMonitorOperation}s: the monitors of a domain.
 */
public interface DirectoryMonitorRequestHandler extends EventHandler {

    /**
     * Call setHandled once the monitor is stored; execute checks for it.
     */
    void handleMonitorUpdate(StoreMonitorOperation event);
}
