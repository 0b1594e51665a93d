/*
 * Builds two views of one GeneralStatistics metric: a two-column table of fourteen labelled totals
 * and a chart data set holding the same fourteen values. createTable and createChartData both call
 * checkMetrics, cast the metric and read the same getters in the same order, so table row i and
 * data-set entry i describe the same total. Byte totals are formatted through ByteFormat in the
 * table but added unformatted to the chart data. The labels are set once in the static initializer
 * and shared by both methods, and getMetricsClass resolves the metrics class lazily into a shared
 * static cache.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

/**
 * The constructor only forwards the table and format to the base class; this subclass adds no
 * instance state.
 */
public class GeneralStatisticsReport extends AbstractReportWriter {
    /**
     * Holds the class name that getMetricsClass passes to Class.forName.
     */
    private static final String className;
    /**
     * Filled on the first getMetricsClass call and reused afterwards. Access is not synchronized,
     * so threads racing on first use may each call classForName and store the Class object it
     * returns.
     */
    static Class cachedClass;
    /**
     * Each label is the first cell of a table row and the key of a data-set entry. Both report
     * methods must list them in the same order to keep the two views aligned.
     */
    private static final String totalSessionsLabel;
    private static final String uniqueIpsLabel;
    private static final String uploadsLabel;
    private static final String downloadsLabel;
    private static final String bytesUploadedLabel;
    private static final String bytesDownloadedLabel;
    private static final String attachmentsSentLabel;
    private static final String attachmentsReceivedLabel;
    private static final String attachmentBytesSentLabel;
    private static final String attachmentBytesReceivedLabel;
    private static final String externalUploadsLabel;
    private static final String externalDownloadsLabel;
    private static final String externalBytesUploadedLabel;
    private static final String externalBytesDownloadedLabel;

    static {
        // Each field runs through toChars, then decodeString, then decode. The fields do not
        // depend on one another, so their assignment order here has no effect, and class
        // initialization sets them all before any report method runs.
        className = decode(decodeString(toChars("")));
        externalBytesUploadedLabel = decode(decodeString(toChars("")));
        totalSessionsLabel = decode(decodeString(toChars("")));
        attachmentsSentLabel = decode(decodeString(toChars("")));
        attachmentBytesSentLabel = decode(decodeString(toChars("")));
        attachmentBytesReceivedLabel = decode(decodeString(toChars("")));
        downloadsLabel = decode(decodeString(toChars("")));
        externalDownloadsLabel = decode(decodeString(toChars("")));
        attachmentsReceivedLabel = decode(decodeString(toChars("")));
        bytesUploadedLabel = decode(decodeString(toChars("")));
        externalUploadsLabel = decode(decodeString(toChars("")));
        uploadsLabel = decode(decodeString(toChars("")));
        bytesDownloadedLabel = decode(decodeString(toChars("")));
        externalBytesDownloadedLabel = decode(decodeString(toChars("")));
        uniqueIpsLabel = decode(decodeString(toChars("")));
    }

    public GeneralStatisticsReport(HtmlTable htmlTable, ChartFormat format) {
        super(htmlTable, format);
    }

    /**
     * On the first call the name is resolved and cached; later calls return the cached Class. A
     * missing class comes out of classForName as NoClassDefFoundError.
     */
    public Class getMetricsClass() {
        return cachedClass == null ? (cachedClass = classForName(GeneralStatisticsReport.className)) : cachedClass;
    }

    @Override
    protected ChartSpec createTable(Metrics metric) {
        boolean b = AbstractReportWriter.verbose;
        // checkMetrics is called before the cast below, which assumes the metric is a
        // GeneralStatistics.
        checkMetrics(metric);
        final GeneralStatistics generalStatistics = (GeneralStatistics) metric;
        final String metricsName = getMetricsName(metric);
        // Fourteen fixed rows of {label, text}. The eight count totals become decimal strings
        // through String.valueOf, so getTotalSessions() of 42 gives "42". The six byte totals go
        // through ByteFormat.format, so the table shows a formatted size rather than a raw byte
        // count.
        final Object[][] array = { { GeneralStatisticsReport.totalSessionsLabel, String.valueOf(generalStatistics.getTotalSessions()) }, { GeneralStatisticsReport.uniqueIpsLabel, String.valueOf(generalStatistics.getTotalUniqueIps()) }, { GeneralStatisticsReport.uploadsLabel, String.valueOf(generalStatistics.getTotalUploads()) }, { GeneralStatisticsReport.downloadsLabel, String.valueOf(generalStatistics.getTotalDownloads()) }, { GeneralStatisticsReport.bytesUploadedLabel, ByteFormat.format(generalStatistics.getTotalBytesUploaded()) }, { GeneralStatisticsReport.bytesDownloadedLabel, ByteFormat.format(generalStatistics.getTotalBytesDownloaded()) }, { GeneralStatisticsReport.attachmentsSentLabel, String.valueOf(generalStatistics.getTotalAttachmentsSent()) }, { GeneralStatisticsReport.attachmentsReceivedLabel, String.valueOf(generalStatistics.getTotalAttachmentsReceived()) }, { GeneralStatisticsReport.attachmentBytesSentLabel, ByteFormat.format(generalStatistics.getTotalBytesAttachmentSent()) }, { GeneralStatisticsReport.attachmentBytesReceivedLabel, ByteFormat.format(generalStatistics.getTotalBytesAttachmentReceived()) }, { GeneralStatisticsReport.externalUploadsLabel, String.valueOf(generalStatistics.getTotalExternalUploads()) }, { GeneralStatisticsReport.externalDownloadsLabel, String.valueOf(generalStatistics.getTotalExternalDownloads()) }, { GeneralStatisticsReport.externalBytesUploadedLabel, ByteFormat.format(generalStatistics.getTotalExternalBytesUploaded()) }, { GeneralStatisticsReport.externalBytesDownloadedLabel, ByteFormat.format(generalStatistics.getTotalExternalBytesDownloaded()) } };
        // The header array has two entries to match the two cells in every row, and the metrics
        // name is passed as the spec's name.
        final ChartSpecImpl chartSpecImpl = new ChartSpecImpl(array, new String[] { "", "" }, metricsName);
        if (b) {
            Event.eventToggle = !Event.eventToggle;
        }
        return chartSpecImpl;
    }

    @Override
    protected ChartData createChartData(Metrics metric) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metric);
        final GeneralStatistics generalStatistics = (GeneralStatistics) metric;
        final String metricsName = getMetricsName(metric);
        // The metrics name is reused as the data-set name, so the chart and the table carry the
        // same name.
        final ListDataSet listDataSet = new ListDataSet(metricsName, "", "");
        listDataSet.addValue(GeneralStatisticsReport.totalSessionsLabel, generalStatistics.getTotalSessions());
        listDataSet.addValue(GeneralStatisticsReport.uniqueIpsLabel, generalStatistics.getTotalUniqueIps());
        listDataSet.addValue(GeneralStatisticsReport.uploadsLabel, generalStatistics.getTotalUploads());
        listDataSet.addValue(GeneralStatisticsReport.downloadsLabel, generalStatistics.getTotalDownloads());
        // Byte totals are added here as raw numbers rather than as ByteFormat strings as in the
        // table, so the data set holds numeric values.
        listDataSet.addValue(GeneralStatisticsReport.bytesUploadedLabel, generalStatistics.getTotalBytesUploaded());
        listDataSet.addValue(GeneralStatisticsReport.bytesDownloadedLabel, generalStatistics.getTotalBytesDownloaded());
        listDataSet.addValue(GeneralStatisticsReport.attachmentsSentLabel, generalStatistics.getTotalAttachmentsSent());
        listDataSet.addValue(GeneralStatisticsReport.attachmentsReceivedLabel, generalStatistics.getTotalAttachmentsReceived());
        listDataSet.addValue(GeneralStatisticsReport.attachmentBytesSentLabel, generalStatistics.getTotalBytesAttachmentSent());
        listDataSet.addValue(GeneralStatisticsReport.attachmentBytesReceivedLabel, generalStatistics.getTotalBytesAttachmentReceived());
        listDataSet.addValue(GeneralStatisticsReport.externalUploadsLabel, generalStatistics.getTotalExternalUploads());
        listDataSet.addValue(GeneralStatisticsReport.externalDownloadsLabel, generalStatistics.getTotalExternalDownloads());
        listDataSet.addValue(GeneralStatisticsReport.externalBytesUploadedLabel, generalStatistics.getTotalExternalBytesUploaded());
        listDataSet.addValue(GeneralStatisticsReport.externalBytesDownloadedLabel, generalStatistics.getTotalExternalBytesDownloaded());
        if (Event.eventToggle) {
            AbstractReportWriter.verbose = !verbose;
        }
        return listDataSet;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError and keeps the original
     * exception as its cause. This lets getMetricsClass call it inside a conditional expression
     * without a throws clause.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeString(final char[] array) {
        // XORs each char in place with one of five fixed key chars, chosen by index mod 5. For
        // example, index 7 gives 7 % 5 = 2 and uses the third key. The same array is modified and
        // returned.
        int n = 0;
        for (int i = array.length, n2 = n; n2 < i; ++n2) {
            array[n2] ^= (char)((n2 % 5 != 0) ? ((n2 % 5 == 1) ? 'Y' : ((n2 % 5 == 2) ? ';' : ((n2 % 5 == 3) ? 'H' : 'O'))) : 'Z');
        }
        return array;
    }

    /**
     * intern() makes every label the canonical String instance for its value.
     */
    private static String decode(final char[] array) {
        return new String(array).intern();
    }

    /**
     * A single-char input gets one extra XOR with a fixed char before decodeString runs its cycle.
     * Longer inputs are only copied into a new char array.
     */
    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'O';
        }
        return charArray;
    }
}
