/*
 * Request event carrying one directory monitor to store: execute passes it to each bound
 * DirectoryMonitorRequestHandler, which must mark it handled itself, and then checks that mark.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Adds a directory monitor to a domain, or replaces the monitor of the same name.
 */
public class StoreMonitorOperation extends Event {

    private final DirectoryMonitor monitor;

    public StoreMonitorOperation(EventContext context, DirectoryMonitor monitor) {
        super(context);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    /**
     * Made public because the operation has no result setter; calling it is how a handler records
     * that it stored the monitor, and execute then checks that mark.
     */
    public void setHandled() {
        super.setHandled();
    }

    public void execute() throws HandleException {
        iterateHandlers();
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorRequestHandler) handler).handleMonitorUpdate(this);
    }
}
