/*
 * Task that writes one TransferRecord to the database and then announces it. execute takes a
 * connection from the owning DatabaseAuditLog, hands the record to an AuditRecordWriter built from
 * that log's queries, and fires LogUpdatedEvent only after the write returns. A Throwable from any
 * of these steps is logged at WARNING and reported through FailureNotifier instead of propagating,
 * and the connection is closed in every case.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.task.AbstractTask;

import java.sql.Connection;
import java.util.logging.Level;

final class LogUpdateTask extends AbstractTask {

    private final TransferRecord record;
    private final DatabaseAuditLog logger;

    public LogUpdateTask(DatabaseAuditLog databaseAuditLog, TransferRecord transferRecord) {
        logger = databaseAuditLog;
        record = transferRecord;
    }

    protected void execute() throws Exception {
        Connection connection;
        connection = null;
        try {
            // LogUpdatedEvent fires inside the same try, so a failed write skips the update event
            // and takes the failure path instead.
            connection = DatabaseAuditLog.connectionOf(logger);
            (new AuditRecordWriter(DatabaseAuditLog.queriesOf(logger))).setRecord(record).write(connection);
            (new LogUpdatedEvent(DatabaseAuditLog.eventContextOf(logger), record)).fire();
        } catch (Throwable e) {
            // Catching Throwable means errors from getting the connection, from the writer and
            // from the update listeners all end up here.
            DatabaseAuditLog.loggerOf(logger).log(Level.WARNING, logMessage, e);
            (new FailureNotifier(DatabaseAuditLog.contextOf(logger), record)).fire();
            return;
        } finally {
            // Also runs after the return in the catch block, so the connection is released on both
            // paths.
            DBTools.close(connection);
        }
    }

    private static final String logMessage;
    static {
        logMessage = decodeString(unpackChars(""));
    }

    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x2a;
        return buffer;
    }

    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x69;
                    break;
                case 0x1:
                    value = 0xb;
                    break;
                case 0x2:
                    value = 0x52;
                    break;
                case 0x3:
                    value = 0x2a;
                    break;
                default:
                    value = 0x2a;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
