/*
 * Counts audit-log rows whose event time falls inside an optional date range. Callers set either
 * bound through the chained setters, then call countRecords with an open connection;
 * buildCriterion turns the bounds into a condition on AuditLogTable.eventTime, and getCount
 * returns the result of the last count.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

class DateRangeQuery extends TableQuery {

    private Date fromDate;
    private Date toDate;
    private long count;

    public DateRangeQuery(AuditLogTable table) {
        super(table);
    }

    public Date getFromDate() {
        return fromDate;
    }

    public DateRangeQuery setFromDate(Date fromDate) {
        this.fromDate = fromDate;
        return this;
    }

    public Date getToDate() {
        return toDate;
    }

    public DateRangeQuery setToDate(Date toDate) {
        this.toDate = toDate;
        return this;
    }

    public long getCount() {
        return count;
    }

    public DateRangeQuery countRecords(Connection con) throws Exception {
        // Reset first so a failed query leaves 0 rather than the previous count.
        count = 0;
        // A single-column SELECT over the audit table, filtered by the date condition.
        Select select = new Select(table.getName(),
                              new Field[]{new Field(COUNT_FIELD, 4)}, buildCriterion(), null);
        PreparedStatement ps = select.createStatement(con);
        try {
            ResultSet rs = ps.executeQuery();
            // A count query returns one row, so the result of next() is not checked before reading
            // column 1.
            rs.next();
            count = rs.getLong(1);
            return this;
        } finally {
            // The statement is closed whether or not the query throws; the connection stays open
            // and belongs to the caller.
            DBTools.close(ps);
        }
    }

    private Criterion buildCriterion() {
        // Picks the condition the set bounds allow: both set gives BetweenCriterion, e.g. from
        // 10:00 to 12:00 on eventTime; only from gives eventTime >= from; only to gives eventTime
        // <= to; neither returns null, which is passed to Select as is. Each Date becomes a
        // Timestamp with the same millisecond value.
        if (fromDate != null && toDate != null) {
            return new BetweenCriterion(AuditLogTable.eventTime,
                                        new Timestamp(fromDate.getTime()),
                                        new Timestamp(toDate.getTime())
            );
        } else if (fromDate != null) {
            return new GreaterOrEqualCriterion(AuditLogTable.eventTime, new Timestamp(fromDate.getTime()));
        } else if (toDate != null) {
            return new LessOrEqualCriterion(AuditLogTable.eventTime, new Timestamp(toDate.getTime()));
        } else {
            return null;
        }
    }
    private static final String COUNT_FIELD = ""
    ;
}
