package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.TransferRecord;

/**
 * A measure that a report gathers from the records of an audit log.
 */
public interface Metrics extends Cloneable {

    /**
     * The name the metrics appears under in a report.
     */
    String getName();

    /**
     * Counts a record that the report accepts.
     */
    void update(Report report, TransferRecord record);

    /**
     * Forgets everything counted.
     */
    void reset();

    /**
     * Each metrics copies its own counts, so a report can hold separate copies.
     */
    Object clone();
}
