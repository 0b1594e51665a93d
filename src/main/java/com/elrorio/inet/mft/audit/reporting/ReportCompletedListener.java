/*
 * Receives each ReportCompletedEvent through onReportCompleted once the event is fired.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link ReportCompletedEvent}s.
 */
public interface ReportCompletedListener extends EventHandler {

    void onReportCompleted(ReportCompletedEvent event);
}
