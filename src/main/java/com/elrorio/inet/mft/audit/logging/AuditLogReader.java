package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

import java.io.IOException;

/**
 * Reads the records of an audit log one after another.
 */
public interface AuditLogReader {

    /**
     * Reads the next record, or null when there is none left.
     */
    TransferRecord nextRecord() throws IOException, AuditLogException;

    /**
     * Tells how far the reading went, in percent.
     */
    int getProgressPercent();

    /**
     * Releases what the reader holds, such as its connection.
     */
    void close();
}
