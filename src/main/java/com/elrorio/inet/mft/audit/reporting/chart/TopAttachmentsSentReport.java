/*
 * Builds a table of up to 50 rows and a chart data set of up to 5 entries from a
 * TopAttachmentsSent metric, pairing each filename with the count from getFileCount. Both methods
 * walk the filenames array from index 0 in the order the metric supplies, so only its leading
 * names are shown. The number of names actually used goes to buildIndexedName, together with the
 * metric, to form each output's name. Both methods share the static column labels, and
 * getMetricsClass stores the resolved class in cachedClass.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;

public class TopAttachmentsSentReport extends AbstractReportWriter {
    private static final String nameColumn;
    private static final String countColumn;
    private static final int maxRows = 50;
    private static final int chartRows = 5;
    static Class cachedClass;
    /**
     * Set by its own initializer before the static block assigns the two column labels.
     */
    private static final String className = decode(decodeString(toChars("")));

    static {
        // These labels serve both as the table headers and as the data set's second and third
        // constructor arguments.
        nameColumn = decode(decodeString(toChars("")));
        countColumn = decode(decodeString(toChars("")));
    }

    public TopAttachmentsSentReport(HtmlTable htmlTable, ChartFormat format) {
        super(htmlTable, format);
    }

    public Class getMetricsClass() {
        // Resolves the metrics class on the first call only; afterwards the cached value is
        // returned.
        return cachedClass == null ? (cachedClass = classForName(TopAttachmentsSentReport.className)) : cachedClass;
    }

    @Override
    protected ChartSpec createTable(Metrics metric) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metric);
        final TopAttachmentsSent topAttachmentsSent = (TopAttachmentsSent) metric;
        final String[] filenames = topAttachmentsSent.getFilenames();
        // The table takes at most 50 names. 80 names give n = 50, 4 give n = 4, and none gives an
        // empty table.
        final int n = (filenames.length < 50) ? filenames.length : 50;
        final Object[][] array = new Object[n][];
        int i = 0;
        while (i < n) {
            final String filename = filenames[i];
            // The count comes from a lookup by filename, not by position in the array.
            final long fileCount = topAttachmentsSent.getFileCount(filename);
            array[i] = new Object[] { filename, new Long(fileCount) };
            ++i;
            if (verbose) {
                break;
            }
        }
        final String[] columns = { TopAttachmentsSentReport.nameColumn, TopAttachmentsSentReport.countColumn };
        // The name is built from the capped count rather than from the full array length.
        final String indexedName = buildIndexedName(metric, n);
        return new ChartSpecImpl(array, columns, indexedName);
    }

    @Override
    protected ChartData createChartData(Metrics metric) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metric);
        final TopAttachmentsSent topAttachmentsSent = (TopAttachmentsSent) metric;
        final String[] filenames = topAttachmentsSent.getFilenames();
        // The chart keeps at most 5 names. 9 names give 5, and 2 give 2.
        final int n = (filenames.length < 5) ? filenames.length : 5;
        final String indexedName = this.buildIndexedName(metric, n);
        final ChartData chartData = new ListDataSet(indexedName, TopAttachmentsSentReport.nameColumn, TopAttachmentsSentReport.countColumn);
        int i = 0;
        while (i < n) {
            final String filename = filenames[i];
            final long fileCount = topAttachmentsSent.getFileCount(filename);
            // The count is boxed into a Long before it is added.
            chartData.addValue(filename, new Long(fileCount));
            ++i;
            if (verbose) {
                break;
            }
        }
        return chartData;
    }

    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            // The checked exception becomes an unchecked error, with the original kept as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeString(final char[] array) {
        int n = 0;
        for (int length = array.length; n < length; ++n) {
            // The key char cycles with index mod 5, so index 4 takes the fifth key and index 5
            // wraps back to the first.
            array[n] ^= (char)((n % 5 != 0) ? ((n % 5 == 1) ? '_' : ((n % 5 == 2) ? '$' : ((n % 5 == 3) ? '\'' : '&'))) : '0');
        }
        return array;
    }

    private static String decode(final char[] array) {
        // Returns the interned instance of the resulting text.
        return new String(array).intern();
    }

    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            // An extra XOR is applied only when the input is exactly one char long.
            charArray[0] ^= '&';
        }
        return charArray;
    }
}
