/*
 * Converts TransferRecord objects to and from single-line text records, and writes and reads the
 * header that starts each log file. formatRecord emits twelve fields in a fixed order separated by
 * a space, with absent values written as EMPTY; parseRecord splits a line on spaces, honouring
 * double quotes, and maps the tokens back by position, the date taking the first two. writeRecord
 * and readRecord wrap these two methods around a stream, encoding text with the charset named by
 * strings[4].
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RecordFormatter implements AuditLog {

    public static final String productName = "";
    public static final String productVersion = "";
    public static final String datePattern = "";
    public static final String SEPARATOR = " ";
    public static final char SEPARATOR_CHAR = ' ';
    public static final String EMPTY = "";
    /**
     * Per-instance formatter used by formatRecord; parseRecord creates its own for each call.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
    private static final String[] strings = new String[] { "", "", "", "", "" };

    @Override
    public void writeHeader(OutputStream outputStream) throws IOException {
        // The header parts are product name, current date and product version, each followed by
        // strings[3], with one more strings[3] at the end.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]).append(productName);
        buffer.append(strings[3]);
        buffer.append(strings[2]).append(new Date());
        buffer.append(strings[3]);
        buffer.append(strings[1]).append(productVersion);
        buffer.append(strings[3]);
        buffer.append(strings[3]);
        outputStream.write(buffer.toString().getBytes(strings[4]));
    }

    @Override
    public String readHeader(InputStream inputStream) throws IOException {
        Buffer buffer = new Buffer(100);
        // Reads four RECORD_DELIMITER-terminated sequences into one buffer and returns them as one
        // string, leaving the stream positioned after them.
        IOTools.readSequence(inputStream, buffer, RECORD_DELIMITER, true);
        IOTools.readSequence(inputStream, buffer, RECORD_DELIMITER, true);
        IOTools.readSequence(inputStream, buffer, RECORD_DELIMITER, true);
        IOTools.readSequence(inputStream, buffer, RECORD_DELIMITER, true);
        return new String(buffer.toByteArray(), strings[4]);
    }

    @Override
    public void writeRecord(TransferRecord record, OutputStream outputStream) throws IOException {
        outputStream.write(formatRecord(record).getBytes(strings[4]));
    }

    public String formatRecord(TransferRecord record) {
        // The field order here fixes the token indices parseRecord expects: date, localPath, mode,
        // remotePath, status, checksum, host, protocol, comment, description, startOffset,
        // endOffset.
        StringBuffer sb = new StringBuffer();
        sb.append(dateFormat.format(record.getDate()));
        sb.append(SEPARATOR_CHAR);
        sb.append(escapeField(record.getLocalPath()));
        sb.append(SEPARATOR_CHAR);
        sb.append(formatInt(record.getMode()));
        sb.append(SEPARATOR_CHAR);
        sb.append(escapeField(record.getRemotePath()));
        sb.append(SEPARATOR_CHAR);
        sb.append(formatInt(record.getStatus()));
        sb.append(SEPARATOR_CHAR);
        sb.append(escapeField(record.getChecksum()));
        sb.append(SEPARATOR_CHAR);
        sb.append(escapeField(record.getHost()));
        sb.append(SEPARATOR_CHAR);
        sb.append(escapeField(record.getProtocol()));
        sb.append(SEPARATOR_CHAR);
        sb.append(escapeField(record.getComment()));
        sb.append(SEPARATOR_CHAR);
        sb.append(escapeField(record.getDescription()));
        sb.append(SEPARATOR_CHAR);
        sb.append(formatLong(record.getStartOffset()));
        sb.append(SEPARATOR_CHAR);
        sb.append(formatLong(record.getEndOffset()));
        // The last field is followed by strings[3] instead of a separator.
        sb.append(strings[3]);
        return sb.toString();
    }

    @Override
    public TransferRecord readRecord(InputStream inputStream) throws IOException, AuditLogException {
        Buffer buffer = new Buffer(100);
        int bytesRead = IOTools.readSequence(inputStream, buffer, RECORD_DELIMITER, false);
        // A read count of -1 marks end of stream and yields null instead of a record.
        return (bytesRead == -1) ? null : parseRecord(new String(buffer.toByteArray(), strings[4]));
    }

    public TransferRecord parseRecord(String line) throws AuditLogException {
        // This local array shadows the static strings field, so strings[4] below means the fifth
        // token, not the charset name.
        final String[] strings = StringTools.splitQuoted(line, " ", '"', '"', false);

        final TransferRecord record = new TransferRecord();
        try {
            // The date is rebuilt from two tokens joined by a space, so the formatted date has to
            // contain exactly one space for indices 2 to 12 to line up with the fields.
            Date date = new SimpleDateFormat(datePattern).parse(new StringBuffer().append(strings[0]).append(" ").append(strings[1]).toString());
            record.setDate(date);

            // An empty token leaves that field unset on the new record.
            if (!isEmptyField(strings[2])) {
                record.setLocalPath(strings[2]);
            }
            if (!isEmptyField(strings[3])) {
                record.setMode(Integer.parseInt(strings[3]));
            }
            if (!isEmptyField(strings[4])) {
                record.setRemotePath(strings[4]);
            }
            if (!isEmptyField(strings[5])) {
                record.setStatus(Integer.parseInt(strings[5]));
            }
            if (!isEmptyField(strings[6])) {
                record.setChecksum(strings[6]);
            }
            if (!isEmptyField(strings[7])) {
                record.setHost(strings[7]);
            }
            if (!isEmptyField(strings[8])) {
                record.setProtocol(strings[8]);
            }
            if (!isEmptyField(strings[9])) {
                record.setComment(strings[9]);
            }
            if (!isEmptyField(strings[10])) {
                record.setDescription(strings[10]);
            }
            if (!isEmptyField(strings[11])) {
                record.setStartOffset(Long.parseLong(strings[11]));
            }
            if (!isEmptyField(strings[12])) {
                record.setEndOffset(Long.parseLong(strings[12]));
            }
        } catch (Exception e) {
            // A bad date, a bad number or a missing token all end up as an AuditLogException with
            // the cause attached.
            throw new AuditLogException(e);
        }

        return record;
    }

    private String escapeField(String field) {
        // Null and empty both become EMPTY, which parseRecord reads back as unset.
        if (field == null || field.length() == 0) {
            return EMPTY;
        } else {
            // Carriage returns and line feeds are turned into spaces so a value cannot break the
            // record across lines.
            String escapedField = field.replaceAll("", "").replaceAll(strings[3], " ").
                    replaceAll("\r", " ").replaceAll("\n", " ");

            // A value without a space is returned unchanged; one with a space goes through the
            // quoting branch, since parseRecord splits on spaces and treats '"' as the quote
            // character.
            if (escapedField.indexOf(' ') == -1) {
                return escapedField;
            } else {
                return new StringBuffer().append("").append(escapedField).append("").toString();
            }
        }
    }

    private String formatInt(int number) {
        // Zero is written as an empty field: mode 0 gives "", mode 5 gives "5".
        return (number != 0) ? Integer.toString(number) : EMPTY;
    }

    private String formatLong(long number) {
        // Unlike formatInt, -1 marks an absent long; 0 is written as "0".
        return (number == -1L) ? EMPTY : Long.toString(number);
    }

    private boolean isEmptyField(String field) {
        // Exact comparison with EMPTY; the token must not be null.
        return field.equals(EMPTY);
    }
}
