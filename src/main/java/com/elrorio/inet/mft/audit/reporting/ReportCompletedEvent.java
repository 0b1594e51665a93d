/*
 * Notice that a report of a domain was built. fire passes it to every listener, and unlike the
 * command events it does not check that any handler marked it handled.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A report of a domain was built.
 */
public class ReportCompletedEvent extends Event {

    private final Report report;

    public ReportCompletedEvent(EventContext context, Report report) {
        super(context);
        Assert.notNull(report);
        this.report = report;
    }

    /**
     * Casts the event context, so it works only for events created with a Domain as context; any
     * other context throws ClassCastException.
     */
    public Domain getDomain() {
        return (Domain) context;
    }

    public Report getReport() {
        return report;
    }

    public String getReportName() {
        return report.getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ReportCompletedListener) handler).onReportCompleted(this);
    }
}
