/*
 * Describes the audit table's thirteen columns and converts between one result-set row and a
 * TransferRecord. The static block builds each Field from a name produced by
 * decodeString(unpackChars(...)) and a numeric type code, and getFields hands them out in a fixed
 * order for building queries. mapRow calls one readX method per column, each looking the column up
 * by its Field name, and stores the value through a TransferRecord setter. Each bindX method reads
 * back the same property its readX partner fills, so the two sides stay paired. Checking, creating
 * and deleting the table are not handled here: those three methods always throw SQLException.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class AuditLogTable implements Table {

    public static final Field recordId;
    public static final Field eventTime;
    public static final Field username;
    public static final Field sessionId;
    public static final Field action;
    public static final Field status;
    public static final Field sourcePath;
    public static final Field destinationPath;
    public static final Field clientAddress;
    public static final Field protocol;
    public static final Field detail;
    public static final Field fileSize;
    public static final Field duration;
    /**
     * Returned by getName, which LogQuery passes to Select as the table to read from.
     */
    private static final String tableName;
    static {
        tableName = decodeString(unpackChars(""));

        // The second arguments equal the java.sql.Types codes INTEGER (4), VARCHAR (12) and
        // TIMESTAMP (93); the 4-coded columns recordId, fileSize and duration are still read with
        // getLong below.
        recordId = new Field(decodeString(unpackChars("")), 4);
        eventTime = new Field(decodeString(unpackChars("")), 93);
        username = new Field(decodeString(unpackChars("")), 12);
        sessionId = new Field(decodeString(unpackChars("")), 4);
        action = new Field(decodeString(unpackChars("")), 12);
        status = new Field(decodeString(unpackChars("")), 4);
        sourcePath = new Field(decodeString(unpackChars("")), 12);
        destinationPath = new Field(decodeString(unpackChars("")), 12);
        clientAddress = new Field(decodeString(unpackChars("")), 12);
        protocol = new Field(decodeString(unpackChars("")), 12);
        detail = new Field(decodeString(unpackChars("")), 12);
        fileSize = new Field(decodeString(unpackChars("")), 4);
        duration = new Field(decodeString(unpackChars("")), 4);
    }

    public String getName() {
        return tableName;
    }

    /**
     * Builds a fresh array on every call, so a caller that changes it affects no one else; this
     * order is the column order LogQuery passes to Select.
     */
    public Field[] getFields() {
        return new Field[] {
            recordId, eventTime, username, sessionId, action,
            status, sourcePath, destinationPath, clientAddress,
            protocol, detail, fileSize, duration
        };
    }

    /**
     * exists, create and delete all throw SQLException with the same message, so this table can be
     * queried through the Table interface but not managed by it.
     */
    public boolean exists(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    /**
     * Values are fetched by column name rather than by position, so this does not depend on the
     * order in getFields. The target setters differ from the column names: the username column
     * goes to setRemotePath, sessionId to setStatus, action to setLocalPath and so on, and each
     * matching bindX reads that same property back.
     */
    public TransferRecord mapRow(ResultSet resultSet) throws SQLException {
        int guard = DatabaseAuditLog.loopGuard;
        TransferRecord r;
        r = new TransferRecord();
        r.setRecordId(readRecordId(resultSet));
        r.setDate(readEventTime(resultSet));
        r.setRemotePath(readUsername(resultSet));
        r.setStatus(readSessionId(resultSet));
        r.setLocalPath(readAction(resultSet));
        r.setMode(readStatus(resultSet));
        r.setChecksum(readSourcePath(resultSet));
        r.setHost(readDestinationPath(resultSet));
        r.setProtocol(readClientAddress(resultSet));
        r.setComment(readProtocol(resultSet));
        r.setDescription(readDetail(resultSet));
        r.setStartOffset(readFileSize(resultSet));
        r.setEndOffset(readDuration(resultSet));
        if (guard != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return r;
    }

    /**
     * JDBC getLong returns 0 for an SQL NULL, so a missing id reads as 0.
     */
    public long readRecordId(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(recordId.getName());
    }

    public Object bindRecordId(TransferRecord transferRecord) {
        return new Long(transferRecord.getRecordId());
    }

    /**
     * The column must be non-NULL: getTimestamp returns null for an SQL NULL, and the getTime call
     * would then throw NullPointerException.
     */
    public Date readEventTime(ResultSet resultSet) throws SQLException {
        return new Date(resultSet.getTimestamp(eventTime.getName()).getTime());
    }

    /**
     * Wraps the record's date as a java.sql.Timestamp for the TIMESTAMP-coded column; a null date
     * throws NullPointerException here.
     */
    public Object bindEventTime(TransferRecord transferRecord) {
        return new Timestamp(transferRecord.getDate().getTime());
    }

    public String readUsername(ResultSet resultSet) throws SQLException {
        return resultSet.getString(username.getName());
    }

    public String bindUsername(TransferRecord transferRecord) {
        return transferRecord.getRemotePath();
    }

    /**
     * getInt yields 0 for an SQL NULL, so a NULL session id and a stored 0 reach setStatus as the
     * same value.
     */
    public int readSessionId(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(sessionId.getName());
    }

    /**
     * Creates a new Integer on every call from getStatus, the property that readSessionId fills.
     */
    public Integer bindSessionId(TransferRecord transferRecord) {
        return new Integer(transferRecord.getStatus());
    }

    public String readAction(ResultSet resultSet) throws SQLException {
        return resultSet.getString(action.getName());
    }

    public String bindAction(TransferRecord transferRecord) {
        return transferRecord.getLocalPath();
    }

    public int readStatus(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(status.getName());
    }

    public Integer bindStatus(TransferRecord transferRecord) {
        return new Integer(transferRecord.getMode());
    }

    public String readSourcePath(ResultSet resultSet) throws SQLException {
        return resultSet.getString(sourcePath.getName());
    }

    public String bindSourcePath(TransferRecord transferRecord) {
        return transferRecord.getChecksum();
    }

    public String readDestinationPath(ResultSet resultSet) throws SQLException {
        return resultSet.getString(destinationPath.getName());
    }

    public String bindDestinationPath(TransferRecord transferRecord) {
        return transferRecord.getHost();
    }

    public String readClientAddress(ResultSet resultSet) throws SQLException {
        return resultSet.getString(clientAddress.getName());
    }

    public String bindClientAddress(TransferRecord transferRecord) {
        return transferRecord.getProtocol();
    }

    public String readProtocol(ResultSet resultSet) throws SQLException {
        return resultSet.getString(protocol.getName());
    }

    public String bindProtocol(TransferRecord transferRecord) {
        return transferRecord.getComment();
    }

    public String readDetail(ResultSet resultSet) throws SQLException {
        return resultSet.getString(detail.getName());
    }

    public String bindDetail(TransferRecord transferRecord) {
        return transferRecord.getDescription();
    }

    /**
     * fileSize fills startOffset and duration fills endOffset; both read 0 for an SQL NULL.
     */
    public long readFileSize(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(fileSize.getName());
    }

    public Long bindFileSize(TransferRecord transferRecord) {
        return new Long(transferRecord.getStartOffset());
    }

    public long readDuration(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(duration.getName());
    }

    public Long bindDuration(TransferRecord transferRecord) {
        return new Long(transferRecord.getEndOffset());
    }

    /**
     * Set in a later static block than the Field constants, but it is only read from instance
     * methods, which cannot run until class initialisation has finished.
     */
    private static final String unsupportedMessage;
    static {
        unsupportedMessage = decodeString(unpackChars(""));
    }

    /**
     * Only a one-character input is XORed with 0x25 here; longer inputs reach decodeString
     * unchanged.
     */
    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x25;
        return buffer;
    }

    /**
     * XORs each character in place with one of five key values picked by position modulo 5, so
     * positions 0, 5 and 10 share one key and position 7 uses the key of position 2. Interning
     * makes equal results share one String instance.
     */
    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x69;
                    break;
                case 0x1:
                    value = 0x23;
                    break;
                case 0x2:
                    value = 0x2c;
                    break;
                case 0x3:
                    value = 0x52;
                    break;
                default:
                    value = 0x25;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
