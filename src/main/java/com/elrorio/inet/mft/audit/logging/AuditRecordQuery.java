/*
 * Builds and runs a row-capped SELECT over an audit log table, filtering on event time and a lower
 * bound on record id. Callers set the optional start date, end date and minimum id with chained
 * setters, then call execute with a connection. The table maps each row into a TransferRecord, and
 * the results stay available from getRecords. Filters left null are omitted, and when none is set
 * no criterion is passed to Select.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.AndCriterion;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class AuditRecordQuery extends TableQuery {

    /**
     * Row cap used when setLimit is never called.
     */
    private static final int defaultLimit = 100;

	private Date startDate;
	private Date endDate;
	private Long minId;
	private int limit;

	/**
	 * Result of the last execute; null before the first run and reset to null when a run starts,
	 * so a run that throws leaves it null.
	 */
	private TransferRecord[] records;

    private static final String limitMessage = decodeString(prepareChars(""));

    public AuditRecordQuery(AuditLogTable table) {
        super(table);
        setLimit(defaultLimit);
    }

    public Date getStartDate() {
        return startDate;
    }

    public AuditRecordQuery setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public AuditRecordQuery setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public Long getMinId() {
        return minId;
    }

    public AuditRecordQuery setMinId(Long minId) {
        this.minId = minId;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        // Assert.greater checks that limit is above 0 before it is stored.
        Assert.greater(limit, 0L, limitMessage);
        this.limit = limit;
    }

    public TransferRecord[] getRecords() {
        return records;
    }

    public AuditRecordQuery execute(Connection connection) throws Exception {

    	records = null;

        Criterion criterion = buildCriterion();
        Select select = new Select(table.getName(), table.getFields(), criterion, null);
        PreparedStatement statement = select.createStatement(connection);

        try {

            // setMaxRows caps the rows the driver returns, so at most limit records are mapped,
            // 100 by default.
            statement.setMaxRows(limit);

            // This local list shadows the records field until its contents are copied into the
            // array below.
            List records = new LinkedList();
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {

                TransferRecord record = table.mapRow(resultSet);
                records.add(record);
            }

            this.records = (TransferRecord[])records.toArray(new TransferRecord[records.size()]);
        }
        finally {
            // The statement is closed in finally, so a mapping error does not leave it open.
            DBTools.close(statement);
        }

        return this;
    }

    private Criterion buildCriterion() {

        Criterion dateCriterion = buildDateCriterion();
        Criterion idCriterion = buildIdCriterion();
        // Both filters give an AND of the two, one gives that filter alone, none gives null; for
        // example, only minId = 500 yields just recordId > 500.
        return dateCriterion != null && idCriterion != null ? new AndCriterion(dateCriterion, idCriterion) : dateCriterion != null ? dateCriterion : idCriterion != null ? idCriterion : null;
    }

    private Criterion buildDateCriterion() {

        // Both dates give a between range on event time, and a single date gives a >= or <= bound.
        if (startDate != null && endDate != null) {
            return new BetweenCriterion(AuditLogTable.eventTime, new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
        } else if (startDate != null) {
            return new GreaterOrEqualCriterion(AuditLogTable.eventTime, new Timestamp(startDate.getTime()));
        } else if (endDate != null) {
            return new LessOrEqualCriterion(AuditLogTable.eventTime, new Timestamp(endDate.getTime()));
        } else {
            return null;
        }
    }

    private Criterion buildIdCriterion() {
        // Strictly greater, so the row whose id equals minId is excluded; passing the last id seen
        // fetches only rows after it.
        return minId != null ? new GreaterCriterion(AuditLogTable.recordId, minId) : null;
    }

    /**
     * Only a one-character input is XORed here; longer input passes through.
     */
    private static char[] prepareChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x70;
        }
        return ac;
    }

    // Decodes a masked string constant by XOR with a repeating five-value key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int i1;
            switch (j % 5) {
            case 0:
                i1 = 96;
                break;
            case 1:
                i1 = 29;
                break;
            case 2:
                i1 = 106;
                break;
            case 3:
                i1 = 9;
                break;
            default:
                i1 = 112;
                break;
            }
            ac2[k] = (char)(c ^ i1);
        }
        // Decodes in place and interns the result.
        return (new String(ac1)).intern();
    }
}
