/*
 * Event reporting a removed monitor; the monitor is held by AbstractDirectoryMonitorEvent and
 * reaches DirectoryMonitorDeletedListener.onDirectoryMonitorDeleted.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A directory monitor was removed from a domain.
 */
public class DirectoryMonitorDeletedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorDeletedEvent(EventContext context, DirectoryMonitor monitor) {
        super(context, monitor);
    }

    /**
     * DirectoryDeletedEventHandler extends that listener, so its implementers also pass this cast.
     */
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorDeletedListener) handler).onDirectoryMonitorDeleted(this);
    }
}
