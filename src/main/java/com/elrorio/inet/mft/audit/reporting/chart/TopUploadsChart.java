package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;

/**
 * <p> ReportWriter implementation which produces a 'top uploaded files' chart.
 * This includes both a lister of files uploaded with the requested frequency
 * and a chart representation.
 *
 */
public class TopUploadsChart
        extends AbstractReportWriter {

    private static final String className = decodeString(xorChars(""));

    private static final String keyColumn = decodeString(xorChars(""));

    private static final String valueColumn = decodeString(xorChars(""));
    private static final int maxRows = 50;
    private static final int summaryRows = 5;

    static Class loadClass(final String newClass) {
        try {
            return Class.forName(newClass);
        } catch ( ClassNotFoundException e ) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(final String value) {
        final char[] chars = value.toCharArray();

        if ( chars.length == 1 ) {
            chars[0] ^= (char) 18;
        }

        return chars;
    }

    private static String decodeString(final char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            final int key;
            switch(i % 5) {
                default:
                    key = 18;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 123;
                    break;
                case 0:
                    key = 120;
                    break;
            }
            chars[i] ^= (char) key;
        }

        return new String(chars).intern();
    }

    static Class dataClass;

    public Class getMetricsClass() {
        return dataClass == null ?
                dataClass = loadClass(className) : dataClass;
    }

    /**
     * Constructor which sets the references to the associated
     * HTML table and chart renderers.
     *
     * @param tableRenderer {@link HtmlTable} - reference to the table
     * renderer being used.
     * @param chartRenderer {@link ChartFormat} - the renderer being used
     * to display charts.
     */
    public TopUploadsChart( final HtmlTable tableRenderer,
                             final ChartFormat chartRenderer ) {
        super( tableRenderer, chartRenderer);
    }


    /**
     * Create and return a {@link ChartSpec} holding up to {@code maxRows}
     * rows of statistics extracted from the given metrics.
     *
     * @param metrics {@link Metrics} object reference from which the
     * data is to be extracted to populate the {@link ChartSpec}
     * object.
     * @return {@link ChartSpec} - the newly created ChartSpec containing
     * the data extracted from metrics.
     */
    protected ChartSpec createTable( final Metrics metrics ) {
        checkMetrics(metrics);

        TopUploads statistics =
                (TopUploads) metrics;
        String[] filenames = statistics.getFilenames();
        int len = ( filenames.length < maxRows ? filenames.length : maxRows );

        Object[][] data = new Object[len][];

        int i = 0;
        while( i < len ) {
            String uploaderIP = filenames[i];
            long count = statistics.getFileCount(uploaderIP);

            data[i] = new Object[]{uploaderIP, new Long(count)};
            i++;
            if ( verbose ) break;
        }

        //* prepare the array of column names for the chart
        String[] columnNames = new String[] {keyColumn, valueColumn};
        //* prepare the output to print
        String title = buildIndexedName(metrics, data.length);

        //* return new data object
        return new ChartSpecImpl(data, columnNames, title);
    }

    /**
     * Create and return a {@link ChartData} holding up to
     * {@code summaryRows} entries of statistics extracted from the
     * given metrics.
     *
     * @param metrics {@link Metrics} object reference from which the
     * data is to be extracted to populate the {@link ChartData}
     * object.
     * @return {@link ChartData} - the newly created ChartData containing
     * the data extracted from metrics.
     */
    protected ChartData createChartData( final Metrics metrics ) {
        checkMetrics(metrics);

        TopUploads statistics =
                (TopUploads) metrics;
        String[] filenames = statistics.getFilenames();
        int length = ( filenames.length < summaryRows
                ? filenames.length
                : summaryRows );

        //* prepare the output to print
        String reportName = buildIndexedName(metrics, length);

        ListDataSet data = new ListDataSet( reportName, keyColumn,
                valueColumn);

        int i = 0;
        while( i < length ) {
            String uploaderIP = filenames[i];
            long count = statistics.getFileCount(uploaderIP);

            data.addValue(uploaderIP, new Long(count));
            i++;
            if ( verbose ) break;
        }

        //* return a new ChartData holding the current data
        return data;
    }
}
