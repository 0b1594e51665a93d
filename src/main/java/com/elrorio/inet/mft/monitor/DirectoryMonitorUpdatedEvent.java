package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A directory monitor was added to a domain, or changed.
 */
public class DirectoryMonitorUpdatedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorUpdatedEvent(EventContext context, DirectoryMonitor monitor) {
        super(context, monitor);
    }

    /**
     * Every handler bound for this event must implement DirectoryMonitorUpdatedListener, or the
     * cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorUpdatedListener) handler).onDirectoryMonitorUpdated(this);
    }
}
