/*
 * Event that asks for a domain's reports. execute runs the handlers, a handler answers through
 * setReports, which marks the event handled, and assertHandled then checks that one did.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Lists the reports of a domain, as far as they are built.
 */
public class ReportCatalog extends Event {

    private Report[] reports;

    public ReportCatalog(EventContext context) {
        super(context);
    }

    /**
     * Stays null until a handler has answered.
     */
    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
        setHandled();
    }

    public ReportCatalog execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ReportCatalogHandler) handler).handleReportsQuery(this);
    }
}
