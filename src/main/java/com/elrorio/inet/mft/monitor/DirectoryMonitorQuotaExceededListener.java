/*
 * Declares onQuotaExceeded, the callback that receives a DirectoryMonitorQuotaExceededEvent.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link DirectoryMonitorQuotaExceededEvent}s.
 */
public interface DirectoryMonitorQuotaExceededListener extends EventHandler {

    void onQuotaExceeded(DirectoryMonitorQuotaExceededEvent event);
}
