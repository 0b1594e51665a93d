package com.elrorio.inet.mft.audit.reporting.chart;

import org.jfree.chart.plot.PlotOrientation;

/**
 * Draws the data of a chart as horizontal bars, one per key (as the general
 * statistics of a report, a list of named totals).
 */
public class DefaultReportFilter extends IndexedTally {

    public DefaultReportFilter() {
        super(0);
    }

    /**
     * The horizontal layout is all that sets it apart from IndexedTally.
     */
    protected PlotOrientation getOrientation() {
        return PlotOrientation.HORIZONTAL;
    }
}
