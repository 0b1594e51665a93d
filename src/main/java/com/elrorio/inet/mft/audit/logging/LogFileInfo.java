/*
 * Describes one audit log file by the time span its records cover. The constructor reads the file
 * twice through the given AuditLog. It reads from the start to take the first record's date, and
 * from the tail to parse the last record's date. When the tail cannot be parsed, the file's
 * modification time is used instead. The two comparison methods let callers test whether the file
 * overlaps a date range.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class LogFileInfo {

    private final File file;

    private final Date startDate;

    private final Date endDate;

    /**
     * Built once in the static block: indexes 0 and 1 are separators for toString, 2 is a suffix
     * cut from the tail, and 3 names the charset for the tail bytes.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
            decodeString(unpackChars("")),
            decodeString(unpackChars("")),
            decodeString(unpackChars("")),
            decodeString(unpackChars(""))
        };
    }

    public LogFileInfo(File file, AuditLog auditLog) throws IOException, AuditLogException {

        super();
        Assert.notNull(file);
        this.file = file;
        this.startDate = parseStartDate(auditLog);
        this.endDate = parseEndDate(auditLog);
    }

    public File getFile() {
        return file;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean endsAtOrAfter(Date date) {
        // Inclusive: a file ending exactly at date still matches.
        return endDate.getTime() >= date.getTime();
    }

    public boolean startsAtOrBefore(Date date) {
        return startDate.getTime() <= date.getTime();
    }

    private Date parseStartDate(AuditLog auditLog) throws IOException, AuditLogException {

        FileInputStream stream;
        TransferRecord firstRecord;
        stream = new FileInputStream(file);
        try {
            // The header has to be consumed before the first record can be read.
            auditLog.readHeader(stream);
            firstRecord = auditLog.readRecord(stream);
            return firstRecord.getDate();
        }
        finally {
            IOTools.close(stream);
        }
    }

    private Date parseEndDate(AuditLog auditLog) throws IOException {
        String tail;
        TransferRecord record;
        try {
            // Only the end of the file is read, with AuditLog.TAIL_LENGTH as the length limit, so
            // a large log is not scanned in full.
            byte[] tailBytes = FileTools.getTail(file.getAbsolutePath(), 1, AuditLog.TAIL_LENGTH);
            tail = new String(tailBytes, strings[3]);
            if (tail.endsWith(strings[2])) {
                // Drops a trailing strings[2] so that parseRecord sees only the record text.
                tail = tail.substring(0, tail.length() - strings[2].length());
            }
            record = auditLog.parseRecord(tail);
            return record.getDate();
        }
        catch (Exception e) {
            // Any failure, including a truncated or unparsable last record, falls back to the
            // file's last-modified time.
            return new Date(file.lastModified());
        }
    }

    public String toString() {
        return new StringBuffer().append(file)
            .append(strings[1])
            .append(startDate)
            .append(strings[0])
            .append(endDate)
            .toString();
    }

    private static char[] unpackChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // A single character gets an extra XOR with 100 before decodeString.
            cs[0] ^= 100;
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++) {
            // XORs each character with a key chosen by its position modulo 5, cycling through five
            // values.
            cs[i] ^= (i % 5) == 0 ? 6 : (i % 5) == 1 ? 62 : (i % 5) == 2 ? 8 : (i % 5) == 3 ? 38 : 100;
        }
        return new String(cs).intern();
    }
}
