/*
 * Reads every column of the audit table, sorted by eventTime, into an array of TransferRecord
 * objects. A caller may limit the count with setMaxRows, then calls fetchRecords with an open
 * connection and reads getRecords. Only the statement is closed here; the connection stays with
 * the caller.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Order;
import com.elrorio.util.sql.Select;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class LogQuery extends TableQuery {

    /**
     * Stays 0 until setMaxRows is called, and JDBC treats setMaxRows(0) as no limit, so an unset
     * query returns all rows.
     */
    private int maxRows;
    private TransferRecord[] records;

    public LogQuery(AuditLogTable logTable) {
        super(logTable);
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Only values above zero pass; returns this so the call can be chained before fetchRecords.
     */
    public LogQuery setMaxRows(int maxRows) {
        Assert.greater(maxRows, 0L, boundsMessage);
        this.maxRows = maxRows;
        return this;
    }

    public TransferRecord[] getRecords() {
        return records;
    }

    /**
     * Clears records first, so if the query throws, getRecords returns null rather than an older
     * result. The Select has no condition (null) and sorts by eventTime in the direction the false
     * flag selects. Rows are mapped through the table's mapRow in result order and copied into a
     * typed array; an empty result gives a zero-length array.
     */
    public LogQuery fetchRecords(Connection connection) throws Exception {
        int guard = DatabaseAuditLog.loopGuard;
        records = null;
        PreparedStatement statement = new Select(
            table.getName(),
            table.getFields(),
            null,
            new Order(new Field[] { AuditLogTable.eventTime }, false)
        ).createStatement(connection);
        LogQuery logQuery;
        try {
            statement.setMaxRows(maxRows);
            List list = new LinkedList();
            ResultSet results = statement.executeQuery();
            while (results.next()) {
                TransferRecord r;
                r = table.mapRow(results);
                list.add(r);
                if (guard != 0) break;
            }
            records = (TransferRecord[])list.toArray(new TransferRecord[list.size()]);
            logQuery = this;
        } finally {
            // Under JDBC rules closing the statement also closes its ResultSet, and this runs
            // whether or not the query failed.
            DBTools.close(statement);
        }
        if (Event.eventToggle) {
            guard++;
            DatabaseAuditLog.loopGuard = guard;
        }
        return logQuery;
    }

    private static final String boundsMessage;
    static {
        boundsMessage = decodeString(unpackChars(""));

    }

    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x1;
        return buffer;
    }

    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x63;
                    break;
                case 0x1:
                    value = 0x56;
                    break;
                case 0x2:
                    value = 0x3;
                    break;
                case 0x3:
                    value = 0x23;
                    break;
                default:
                    value = 0x1;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
