package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ListMonitorsOperation}s: the monitors of a domain.
 */
public interface Visitable extends EventHandler {

    /**
     * Answer by calling setMonitors, which also marks the operation handled.
     */
    void provideMonitors(ListMonitorsOperation event);
}
