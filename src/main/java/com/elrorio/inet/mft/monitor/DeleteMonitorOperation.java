/*
 * Event asking handlers to remove the monitor with a given name; accept passes handlers to
 * DirectoryMonitorEventHandler.handleMonitorDelete, and execute then asserts the event was
 * handled.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Removes the directory monitor of a name from a domain.
 */
public class DeleteMonitorOperation extends Event {

    private final String monitorName;

    public DeleteMonitorOperation(EventContext context, String monitorName) {
        super(context);
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    /**
     * Redeclared as public so a handler can mark the deletion done; it only calls the inherited
     * method.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * A handler must call setHandled for assertHandled to pass.
     */
    public void execute() throws HandleException {
        iterateHandlers();
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorEventHandler) handler).handleMonitorDelete(this);
    }
}
