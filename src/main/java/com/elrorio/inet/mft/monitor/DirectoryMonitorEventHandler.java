package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link DeleteMonitorOperation}s: the monitors of a domain.
 */
public interface DirectoryMonitorEventHandler extends EventHandler {

    /**
     * Call setHandled on the operation once the monitor is removed; execute checks for it.
     */
    void handleMonitorDelete(DeleteMonitorOperation event);
}
