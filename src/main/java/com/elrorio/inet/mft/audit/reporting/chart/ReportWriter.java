package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.event.EventHandler;

/**
 * Writes the reports asked for by {@link ReportCallback}s.
 */
public interface ReportWriter extends EventHandler {

    /**
     * Should call complete or fail on the callback.
     */
    void writeReport(ReportCallback callback);
}
