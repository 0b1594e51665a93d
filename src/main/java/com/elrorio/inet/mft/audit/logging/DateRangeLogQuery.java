/*
 * Reads the records of a date range one page at a time. The constructor counts the matching rows
 * once, to measure progress. nextRecord fetches the next page whenever the current one is used up.
 * close releases the connection, which the reader holds until then.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;

/**
 * Reads the records of a database audit log between two dates (either may be
 * null), a page at a time, over its own connection.
 */
class DateRangeLogQuery implements AuditLogReader {

    private final AuditLogTable table;
    private final Date startDate;
    private final Date endDate;
    private final Connection connection;
    private final long totalCount;
    private TransferRecord[] page;
    private int pageIndex;
    /**
     * Highest record id seen so far, given as the minimum id of the next page query; null before
     * the first page.
     */
    private Long lastId;
    private long rowsRead;

    public DateRangeLogQuery(AuditLogTable table, Date startDate, Date endDate, Connection connection)
        throws Exception {
        this.table = table;
        this.startDate = startDate;
        this.endDate = endDate;
        this.connection = connection;
        totalCount = new DateRangeQuery(table).setFromDate(startDate).setToDate(endDate)
            .countRecords(connection).getCount();
    }

    public synchronized TransferRecord nextRecord() throws IOException {
        try {
            // A new page is fetched only when there is none yet or every row of the current one
            // was handed out.
            if (page == null || pageIndex >= page.length) {
                page = new AuditRecordQuery(table).setStartDate(startDate).setEndDate(endDate).setMinId(lastId)
                    .execute(connection).getRecords();
                pageIndex = 0;
                // Scans the whole page for the largest id rather than taking the last row's id.
                for (int i = 0; i < page.length; i++) {
                    if (lastId == null || page[i].getRecordId() > lastId.longValue()) {
                        lastId = new Long(page[i].getRecordId());
                    }
                }
            }
            // An empty page means no rows are left: null is returned, and a later call queries
            // again.
            if (pageIndex >= page.length) {
                return null;
            }
            rowsRead++;
            return page[pageIndex++];
        } catch (Exception e) {
            // Any failure surfaces as an IOException that carries only the message.
            throw new IOException(e.getMessage());
        }
    }

    public synchronized int getProgressPercent() {
        // For example, 50 rows read out of 200 gives 25; a count of zero gives 0 instead of
        // dividing by zero.
        return (int) (totalCount != 0 ? rowsRead * 100 / totalCount : 0);
    }

    public void close() {
        DBTools.close(connection);
    }
}
