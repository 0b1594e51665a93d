/*
 * Streams transfer records from an audit log database in pages covering consecutive record-id
 * ranges, optionally limited to a time window. The constructor opens a pooled connection, runs one
 * range query for the lowest id, highest id and row count, prepares the page SELECT, and loads the
 * first page starting at the lowest id. nextRecord walks the current result set and moves to the
 * next id range when it runs dry, returning null once the page ending at the highest id is used
 * up. getProgressPercent compares rows returned so far with the counted total, and close releases
 * the result set, statement and connection.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class DatabaseLogReader implements AuditLogReader {

	private static final String selectQuery;
	private static final String countQuery;
	private static final AuditLogTable rowMapper;

	static {
        // Query texts are built once per class: entries 3 to 5 extend the count query and 0 to 2
        // the select query, chosen by which dates are set.
        String[] texts = new String[6];
        countQuery = decodeString(prepareChars(""));
        selectQuery = decodeString(prepareChars(""));
        texts[0] = decodeString(prepareChars(""));
        texts[1] = decodeString(prepareChars(""));
        texts[2] = decodeString(prepareChars(""));
        texts[3] = decodeString(prepareChars(""));
        texts[4] = decodeString(prepareChars(""));
        texts[5] = decodeString(prepareChars(""));
        strings = texts;
        rowMapper = new AuditLogTable();
	}

	/**
	 * Width of each id range, not a row count: a page covers up to 100 consecutive ids, so gaps in
	 * ids or a date filter can leave pages with fewer rows.
	 */
	private static final int pageSize = 100;

	private final Date startDate;
	private final Date endDate;
	private final Connection connection;

	/**
	 * Filled once by loadRange and fixed for the reader's life; rows added later with ids above
	 * maxId are not read.
	 */
	private long minId;
	private long maxId;

	private long totalCount;
	/**
	 * Counts only the records handed out by nextRecord, for getProgressPercent.
	 */
	private long rowsRead;

	/**
	 * Inclusive id range of the current page, bound as parameters 1 and 2 of the select statement.
	 */
	private long pageStart;
	private long pageEnd;

	private PreparedStatement selectStatement;
	private ResultSet resultSet;

	public DatabaseLogReader(String url, String username, String password, Date startDate, Date endDate) throws Exception {
		PooledDataSourceFactory dataSourceFactory = new PooledDataSourceFactory(url, username, password);
		connection = dataSourceFactory.create().getConnection();
		this.startDate = startDate;
		this.endDate = endDate;
		loadRange();
		prepareSelectStatement();
		// pageEnd is still 0 here, so loadPage skips this first load only when maxId is 0 or
		// below, for example when getLong reads a SQL NULL maximum as 0.
		loadPage(minId);
	}


	@Override
	public TransferRecord nextRecord() throws IOException {

		// Null when the constructor loaded no page, so the reader yields nothing.
		if (resultSet == null) {
			return null;
		}

		try {

			// Loops because a page can hold no matching rows; empty pages are skipped until one
			// yields a row or maxId is reached. Example: minId 1 and maxId 250 give pages 1–100,
			// 101–200 and 201–250.
			while (!resultSet.next()) {

				if (pageEnd >= maxId) {
					return null;
				}
				loadPage(pageEnd + 1);
			}

			rowsRead++;
			return rowMapper.mapRow(resultSet);
		}
		catch (Throwable e) {
			// Any failure, SQL errors included, becomes an IOException carrying only the message
			// text.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void close() {

		DBTools.close(resultSet, selectStatement, connection);
	}

	@Override
	public int getProgressPercent() {
		// Truncating integer percent: 37 rows of 120 gives 3700 / 120 = 30; a zero total returns 0
		// instead of dividing.
		return (int)(totalCount != 0 ? rowsRead * 100 / totalCount : 0);
	}

	private void loadRange() throws SQLException {

		PreparedStatement rangeStatement = createRangeStatement();
		ResultSet resultSet = null;

		try {

			resultSet = rangeStatement.executeQuery();
			// Only the first row is read: column 1 is the lowest id, 2 the highest and 3 the
			// count.
			resultSet.next();

			minId = resultSet.getLong(1);
			maxId = resultSet.getLong(2);
			totalCount = resultSet.getLong(3);
		}
		finally {
			DBTools.close(resultSet, rangeStatement, null);
		}
	}

	private PreparedStatement createRangeStatement() throws SQLException {

		PreparedStatement statement;

		// Same four-way date split as prepareSelectStatement, but here the dates are parameters 1
		// and 2 because this query has no id placeholders.
		String query = countQuery;
		if (startDate == null && endDate == null) {
			statement = connection.prepareStatement(query);
		}
		else if (startDate != null && endDate == null) {
			statement = connection.prepareStatement(query + strings[3]);
			statement.setTimestamp(1, new Timestamp(startDate.getTime()));
		}
		else if (startDate == null && endDate != null) {
			statement = connection.prepareStatement(query + strings[4]);
			statement.setTimestamp(1, new Timestamp(endDate.getTime()));
		}
		else {
			statement = connection.prepareStatement(query + strings[5]);
			statement.setTimestamp(1, new Timestamp(startDate.getTime()));
			statement.setTimestamp(2, new Timestamp(endDate.getTime()));
		}

		return statement;
	}

	private void prepareSelectStatement() throws SQLException {

		String query = selectQuery;
		if (startDate == null && endDate == null) {
			selectStatement = connection.prepareStatement(query);
		}
		else if (startDate != null && endDate == null) {
			selectStatement = connection.prepareStatement(query + strings[1]);
			// Date parameters start at index 3 because 1 and 2 hold the page id range, which
			// bindPageParameters rebinds for each page while the dates stay bound.
			selectStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
		}
		else if (startDate == null && endDate != null) {
			selectStatement = connection.prepareStatement(query + strings[0]);
			selectStatement.setTimestamp(3, new Timestamp(endDate.getTime()));
		}
		else {
			selectStatement = connection.prepareStatement(query + strings[2]);
			selectStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
			selectStatement.setTimestamp(4, new Timestamp(endDate.getTime()));
		}
	}

	private void loadPage(long pageStart) throws SQLException {

		// Stops once the previous page already reached maxId; nextRecord also checks this before
		// calling.
		if (pageEnd >= maxId) {
			return;
		}

		this.pageStart = pageStart;
		// Example: start 201 gives end 300, which is clipped to maxId 250; the end < start test
		// catches long overflow when start is near Long.MAX_VALUE.
		this.pageEnd = this.pageStart + pageSize - 1;
		if (this.pageEnd < this.pageStart || this.pageEnd > maxId) {
			this.pageEnd = maxId;
		}

		bindPageParameters();
		// Re-executes the same prepared statement, with the date parameters still set from
		// prepareSelectStatement.
		resultSet = selectStatement.executeQuery();
	}

	private void bindPageParameters() throws SQLException {
		selectStatement.setLong(1, pageStart);
		selectStatement.setLong(2, pageEnd);
	}

    private static final String strings[];

    /**
     * Only a one-character input is XORed here; longer input passes through.
     */
    private static char[] prepareChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x4c;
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
                i1 = 15;
                break;
            case 1:
                i1 = 72;
                break;
            case 2:
                i1 = 75;
                break;
            case 3:
                i1 = 22;
                break;
            default:
                i1 = 76;
                break;
            }
            ac2[k] = (char)(c ^ i1);
        }
        // Decodes in place and interns the result.
        return (new String(ac1)).intern();
    }
}
