package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The format of an audit log file: a header, then one record after another,
 * each ended by the record delimiter.
 */
public interface AuditLog {

    /**
     * Ends every record (and header line) of a log file.
     */
    byte[] RECORD_DELIMITER = {'\r', '\n'};

    /**
     * Ends the last record of a log file, read back from the file's tail.
     */
    byte[] TAIL_LENGTH = RECORD_DELIMITER;

    void writeHeader(OutputStream outputStream) throws IOException;

    /**
     * Returns the header text read from the start of the stream.
     */
    String readHeader(InputStream inputStream) throws IOException;

    void writeRecord(TransferRecord record, OutputStream outputStream) throws IOException;

    /**
     * Reads the next record, or null at the end of the stream.
     */
    TransferRecord readRecord(InputStream inputStream) throws IOException, AuditLogException;

    String formatRecord(TransferRecord record);

    /**
     * Throws when the line is not a record of this format.
     */
    TransferRecord parseRecord(String line) throws AuditLogException;
}
