package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ReportCatalog}s: the reports of a domain.
 */
public interface ReportCatalogHandler extends EventHandler {

    /**
     * Should call setReports, or execute fails.
     */
    void handleReportsQuery(ReportCatalog query);
}
