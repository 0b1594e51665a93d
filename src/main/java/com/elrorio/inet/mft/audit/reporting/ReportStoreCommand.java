/*
 * Command event carrying a report to add. execute runs the handlers and, through assertHandled,
 * fails unless one of them called setHandled.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Adds a report to a domain and starts building it.
 */
public class ReportStoreCommand extends Event {

    private final Report report;

    public ReportStoreCommand(EventContext context, Report report) {
        super(context);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    /**
     * Lets a handler mark the command done once it has taken in the report.
     */
    public void setHandled() {
        super.setHandled();
    }

    public void execute() throws HandleException {
        iterateHandlers();
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((ReportStoreHandler) handler).handleAddReport(this);
    }
}
