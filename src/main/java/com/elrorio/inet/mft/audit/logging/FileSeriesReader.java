/*
 * Reads audit records from a series of log files as one continuous stream, in array order.
 * openNextFile opens each file only when it is needed, closes the previous stream and lets the
 * parser consume the file header. nextRecord then asks the parser for records and moves to the
 * next file when the current one runs dry. fileIndex counts the files opened so far, so the open
 * file is files[fileIndex - 1]; getProgressPercent relies on this and on the byte total summed at
 * construction. nextRecord and getProgressPercent are synchronized.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileSeriesReader implements AuditLogReader {

    private final AuditLog parser;

    private final File[] files;

    /**
     * Number of files opened so far, not the index of the open one; it only grows.
     */
    private int fileIndex;

    /**
     * Sum of the file sizes, taken once in the constructor; later growth of the files is not
     * reflected.
     */
    private long totalLength;

    private InputStream currentStream;

    public FileSeriesReader(AuditLog parser, File[] files) {
        Assert.notNull(parser);
        this.parser = parser;
        Assert.notNull(files);
        this.files = files;
        fileIndex = 0;
        totalLength = computeTotalLength();
        currentStream = null;
    }

    public synchronized TransferRecord nextRecord() throws IOException, AuditLogException {
        TransferRecord result;
        // On the first call nothing is open yet, so this opens files[0].
        if (currentStream == null) {
            openNextFile();
        }
        // Still null only when the file array is empty.
        if (currentStream == null) {
            return null;
        }
        result = parser.readRecord(currentStream);
        // At the end of the current file, switch once to the next file and read its first record;
        // null after the last file ends the series.
        if (result == null && fileIndex < files.length) {
            openNextFile();
            result = parser.readRecord(currentStream);
        }
        return result;
    }

    public synchronized int getProgressPercent() {
        int percent;
        int completeBytesTransferred;
        int currentBytesTransferred;
        try {

            //Compute completely processed files
            completeBytesTransferred = 0;
            // Files before the open one are fully consumed; with fileIndex 2, only files[0] is
            // counted.
            for (int i = 0; i < fileIndex - 1; i++) {
                completeBytesTransferred += files[i].length();
            }

            // Bytes already consumed from the file currently open
            currentBytesTransferred = 0;
            if (currentStream != null) {
                // Bytes read so far from the open file, estimated as its size minus what the
                // stream still reports as available.
                currentBytesTransferred =
                    (int) (files[fileIndex - 1].length() - currentStream.available());
            }

            //Total processed
            percent = completeBytesTransferred + currentBytesTransferred;
            // Example: sizes 100 and 300, second file open with 200 available: (100 + 100) * 100 /
            // 400 = 50. The multiplication is done in long, and an empty total gives 0.
            return (int) ((totalLength != 0) ? (percent * 100L) / totalLength : 0);
        }
        catch (Exception e) {
            // Any failure, such as available() on a stream that has been closed, yields 0 instead
            // of an error.
            return 0;
        }
    }

    public void close() {
        IOTools.close(currentStream);
    }

    private long computeTotalLength() {
        long length;
        length = 0;
        for (int i = 0; i < files.length; i++) {
            length += files[i].length();
        }
        return length;
    }

    private void openNextFile() throws IOException {

        // Past the last file the current stream is left as it is.
        if (fileIndex >= files.length) {
            return;
        }
        if (currentStream != null) {
            IOTools.close(currentStream);
        }
        currentStream = new BufferedInputStream(new FileInputStream(files[fileIndex]));
        // Incremented before the header is read, so a file whose header fails still counts as
        // opened.
        fileIndex++;
        parser.readHeader(currentStream);
    }

}
