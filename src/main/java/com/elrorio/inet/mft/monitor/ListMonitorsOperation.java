/*
 * Request event collecting a domain's directory monitors: execute hands it to each bound handler,
 * one answers with setMonitors, and the caller reads getMonitors from the returned operation.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Lists the directory monitors of a domain.
 */
public class ListMonitorsOperation extends Event {

    private DirectoryMonitor[] monitors;

    public ListMonitorsOperation(EventContext context) {
        super(context);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    /**
     * Rejects null but accepts an empty array, and marks the operation handled only once an array
     * is stored.
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
        setHandled();
    }

    public ListMonitorsOperation execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Visitable) handler).provideMonitors(this);
    }
}
