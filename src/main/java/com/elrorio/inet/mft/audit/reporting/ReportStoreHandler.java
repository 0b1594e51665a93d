package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ReportStoreCommand}s: the reports of a domain.
 */
public interface ReportStoreHandler extends EventHandler {

    /**
     * Should add the report and call setHandled.
     */
    void handleAddReport(ReportStoreCommand command);
}
