/*
 * Command event naming the report to remove. execute runs the handlers and, through assertHandled,
 * fails unless one of them called setHandled.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Removes the report of a name from a domain.
 */
public class ReportDeleteCommand extends Event {

    private final String name;

    public ReportDeleteCommand(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Lets a handler mark the command done once it has removed the report.
     */
    public void setHandled() {
        super.setHandled();
    }

    public void execute() throws HandleException {
        iterateHandlers();
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((ReportDeleteHandler) handler).handleRemoveReport(this);
    }
}
