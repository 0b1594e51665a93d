package com.elrorio.inet.mft.audit.reporting;

/**
 * Receives the reports of a domain (to save its configuration).
 */
public interface ReportSource {

    /**
     * Takes the reports to store in the configuration.
     */
    void setReports(Report[] reports);
}
