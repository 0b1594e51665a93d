package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The files of a monitored directory went past the monitor's quota.
 */
public class DirectoryMonitorQuotaExceededEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorQuotaExceededEvent(EventContext context, DirectoryMonitor monitor) {
        super(context, monitor);
    }

    /**
     * Every handler bound for this event must implement DirectoryMonitorQuotaExceededListener, or
     * the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorQuotaExceededListener) handler).onQuotaExceeded(this);
    }
}
