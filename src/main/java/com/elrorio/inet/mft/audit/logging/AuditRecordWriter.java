/*
 * Inserts one TransferRecord as a row of an audit log table. setRecord stores the record, then
 * write converts each column value through the table's bind methods and runs a single INSERT on
 * the connection the caller passes in.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Adds a record to the table of a database audit log (the table numbers the
 * records itself).
 */
class AuditRecordWriter extends TableQuery {

    private TransferRecord record;

    public AuditRecordWriter(AuditLogTable table) {
        super(table);
    }

    /**
     * Returns this so that calls chain, as in new AuditRecordWriter(table).setRecord(r).write(c);
     * it must come before write.
     */
    public AuditRecordWriter setRecord(TransferRecord record) {
        Assert.notNull(record);
        this.record = record;
        return this;
    }

    public AuditRecordWriter write(Connection connection) throws Exception {
        // Fields and values pair up by position, so a column added to one array must go in at the
        // same index of the other.
        Field[] fields = new Field[] {
            AuditLogTable.eventTime, AuditLogTable.username, AuditLogTable.sessionId, AuditLogTable.action,
            AuditLogTable.status, AuditLogTable.sourcePath, AuditLogTable.destinationPath,
            AuditLogTable.clientAddress, AuditLogTable.protocol, AuditLogTable.detail, AuditLogTable.fileSize,
            AuditLogTable.duration
        };
        Object[] values = new Object[] {
            table.bindEventTime(record), table.bindUsername(record), table.bindSessionId(record),
            table.bindAction(record), table.bindStatus(record), table.bindSourcePath(record),
            table.bindDestinationPath(record), table.bindClientAddress(record), table.bindProtocol(record),
            table.bindDetail(record), table.bindFileSize(record), table.bindDuration(record)
        };
        PreparedStatement statement = new Insert(table.getName(), fields, values).createStatement(connection);
        try {
            statement.executeUpdate();
        } finally {
            // The statement is closed even when the insert fails; the connection stays open for
            // the caller.
            DBTools.close(statement);
        }
        return this;
    }
}
