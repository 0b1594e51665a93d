package com.elrorio.inet.mft.audit.reporting;

/**
 * Holds the reports that a domain is configured with.
 */
public interface ReportHolder {

    /**
     * The reports as configured, for saving.
     */
    Report[] getReports();
}
