package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

/**
 * An {@link AuditLogReader} of a log that holds no record.
 */
public class EmptyLogReader implements AuditLogReader {

    public TransferRecord nextRecord() {
        return null;
    }

    public int getProgressPercent() {
        // Nothing is left to read, so the reading counts as complete.
        return 100;
    }

    /**
     * Holds nothing to release.
     */
    public void close() {
    }
}
