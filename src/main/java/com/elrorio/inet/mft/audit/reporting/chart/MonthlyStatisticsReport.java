package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;

public class MonthlyStatisticsReport extends MetricsReportWriter {
    private static final String title;
    static Class cachedClass;
    private static final String[] labels;

    static {
        final String[] array = new String[3];
        title = decode(decodeString(toChars("")));
        array[0] = decode(decodeString(toChars("")));
        array[1] = decode(decodeString(toChars("")));
        array[2] = decode(decodeString(toChars("")));
        labels = array;
    }

    public MonthlyStatisticsReport(HtmlTable htmlTable, ChartFormat format) {
        super(htmlTable, format);
    }

    @Override
    public Class getMetricsClass() {
        return cachedClass == null ? (cachedClass = classForName(labels[2])) : cachedClass;
    }

    @Override
    protected ChartSpec createTable(Metrics metric) {
        boolean b = AbstractReportWriter.verbose;
        checkMetrics(metric);
        final MonthlyStatistics monthlyStatistics = (MonthlyStatistics) metric;
        final Object[][] array = new Object[monthlyStatistics.getInnerPeriods()][];
        final double[] averageUploads = monthlyStatistics.getAverageUploads();
        final double[] averageDownloads = monthlyStatistics.getAverageDownloads();
        int i = 0;
        int n = monthlyStatistics.getInnerPeriods();
        while (i < n) {
            array[i] = new Object[] { new Integer(i + 1), ByteFormat.format(averageUploads[i]), ByteFormat.format(averageDownloads[i]) };
            ++i;
            if (b) {
                break;
            }
        }
        final String[] columns = { MonthlyStatisticsReport.title, MonthlyStatisticsReport.labels[0], MonthlyStatisticsReport.labels[1] };
        final String metricsName = getMetricsName(metric);
        return new ChartSpecImpl(array, columns, metricsName);
    }

    @Override
    protected ChartData createChartData(Metrics metric) {
        boolean b = AbstractReportWriter.verbose;
        checkMetrics(metric);
        final MonthlyStatistics monthlyStatistics = (MonthlyStatistics) metric;
        final double[] averageUploads = monthlyStatistics.getAverageUploads();
        final double[] averageDownloads = monthlyStatistics.getAverageDownloads();
        final ByteFormat.Measurement measurement = TransferUnits.measure(averageUploads, averageDownloads);
        final String metricsName = getMetricsName(metric);
        final String[] series = { MonthlyStatisticsReport.labels[0], MonthlyStatisticsReport.labels[1] };
        final ChartData chartData = new ListDataSet(metricsName, MonthlyStatisticsReport.title, measurement.unit, series);
        int i = 0;
        int n = monthlyStatistics.getInnerPeriods();
        while (i < n) {
            chartData.setValues(new Integer(i + 1), new Number[] { new Double(averageUploads[i]), new Double(averageDownloads[i]) });
            i++;
            if (b) {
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
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeString(final char[] array) {
        int n = 0;
        for (int length = array.length; n < length; ++n) {
            array[n] ^= (char)((n % 5 != 0) ? ((n % 5 == 1) ? 'D' : ((n % 5 == 2) ? '\u0005' : ((n % 5 == 3) ? 'Y' : '?'))) : '\u0005');
        }
        return array;
    }

    private static String decode(final char[] array) {
        return new String(array).intern();
    }

    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '?';
        }
        return charArray;
    }
}
