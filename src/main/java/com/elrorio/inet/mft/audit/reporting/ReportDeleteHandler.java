package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ReportDeleteCommand}s: the reports of a domain.
 */
public interface ReportDeleteHandler extends EventHandler {

    /**
     * Should remove the report and call setHandled.
     */
    void handleRemoveReport(ReportDeleteCommand command);
}
