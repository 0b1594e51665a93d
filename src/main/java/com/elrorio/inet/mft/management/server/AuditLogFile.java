/*
 * Appends transfer records to one audit log file and reads them back, using one static
 * RecordFormatter for both writing and reading. The constructor opens the file for appending and
 * writes the formatter header only when the file has zero length, so reopening a log that already
 * has content does not repeat the header. Each append writes one record and flushes it at once.
 * delete closes the stream before removing the file and reports a failed removal as a
 * PermissionException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditLog;
import com.elrorio.inet.mft.audit.logging.AuditLogReader;
import com.elrorio.inet.mft.audit.logging.FileSeriesReader;
import com.elrorio.inet.mft.audit.logging.RecordFormatter;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

final class AuditLogFile {

    /**
     * Shared by every instance and passed to each reader, so records are read back in the format
     * they were written in.
     */
    private static final AuditLog logFormatter;

    private final File file;
    private final OutputStream stream;

    private static final String failureMessage = decode(toChars(""));

    static {
        logFormatter = new RecordFormatter();
    }

    public AuditLogFile(File file) throws IOException {
        Assert.notNull(file);
        this.file = file;
        // Opened in append mode, so existing records are kept and new ones go after them.
        this.stream = new FileOutputStream(this.file, true);

        // A new or empty file gets the header first
        if (this.file.length() == 0L) {
            logFormatter.writeHeader(stream);
        }
    }

    public File getFile() {
        return file;
    }

    public void append(TransferRecord transferRecord) throws IOException {
        logFormatter.writeRecord(transferRecord, stream);
        // Flushed after every record, so a record reaches the file even if close is never called.
        stream.flush();
    }

    public AuditLogReader openReader() {
        // The reader is given a one-element file array and the same formatter used for writing.
        return new FileSeriesReader(logFormatter, new File[]{file});
    }

    public void delete() throws PermissionException {
        // The stream is closed first because some platforms refuse to delete a file that is still
        // open.
        close();
        if (!file.delete()) {
            // The message pattern is formatted with the file's absolute path as its only argument,
            // {0}.
            throw new PermissionException(
                    new MessageFormat(failureMessage).
                        format(new Object[] { file.getAbsolutePath() }));
        }
    }

    public void close() {
        IOTools.close(stream);
    }

    /**
     * Only a one-character array is changed, XORed with '?' (63); decode then XORs index 0 with
     * 16, a net XOR of 63 ^ 16 = 47 for that character.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '?';
        }

        return chars;
    }

    // Decodes an XOR-masked string constant
    private static String decode(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;

        for(int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            char ch = target[index];

            // The key cycles with period five: 16, 10, 122, 85, 63. For example, index 7 gives 7 %
            // 5 = 2, so it is XORed with 122.
            switch(i % 5) {
                case 0:
                    ch = (char)(ch ^ 16);
                    break;

                case 1:
                    ch = (char)(ch ^ 10);
                    break;

                case 2:
                    ch = (char)(ch ^ 122);
                    break;

                case 3:
                    ch = (char)(ch ^ 85);
                    break;

                default:
                    ch = (char)(ch ^ '?');
                    break;
            }

            target[index] = ch;
        }

        // The result is interned, so equal constants share one instance.
        return (new String(buffer)).intern();
    }
}
