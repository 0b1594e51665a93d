/*
 * Turns HourlyStatistics into a table spec and a chart data set of average uploads and downloads
 * for each inner period. Both builders first check the metrics class, then walk the two average
 * arrays in step, using the index itself as the period number, so periods count from 0.
 * getMetricsClass loads the expected class by name on its first call and caches it in a static
 * field, and checkMetrics compares against it.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;

public class HourlyReportWriter extends MetricsReportWriter {
  private static final String periodHeader = decodeString(xorChars(""));
  /**
   * Null until the first getMetricsClass call, then reused.
   */
  static Class metricsClass = null;
  private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
  };

  public HourlyReportWriter(HtmlTable tableRenderer, ChartFormat chartRenderer) {
    super(tableRenderer, chartRenderer);
  }

  public Class getMetricsClass() {
    return metricsClass == null ? (metricsClass = loadClass(strings[2])) : metricsClass;
  }

  protected ChartSpec createTable(Metrics metrics) {
    boolean verbose = AbstractReportWriter.verbose;
    this.checkMetrics(metrics);
    // The cast relies on checkMetrics having just confirmed the exact class.
    HourlyStatistics stats = (HourlyStatistics) metrics;
    // There is one row per inner period; both average arrays must be at least that long, or the
    // loop throws ArrayIndexOutOfBoundsException.
    Object[][] data = new Object[stats.getInnerPeriods()][];
    double[] uploads = stats.getAverageUploads();
    double[] downloads = stats.getAverageDownloads();
    int i = 0;

    for (int size = stats.getInnerPeriods(); i < size; ++i) {
      // The period is i, so the first row is 0, unlike the daily writer's i + 1; the table holds
      // formatted text rather than raw doubles.
      data[i] = new Object[]{new Integer(i), new String(ByteFormat.format(uploads[i])), new String(ByteFormat.format(downloads[i]))};
      if (verbose) {
        break;
      }
    }

    // The header order matches the row order: period, then strings[1] over uploads and strings[0]
    // over downloads.
    String[] columns = new String[]{periodHeader, strings[1], strings[0]};
    String name = this.getMetricsName(metrics);
    return new ChartSpecImpl(data, columns, name);
  }

  protected ChartData createChartData(Metrics metrics) {
    boolean verbose = AbstractReportWriter.verbose;
    this.checkMetrics(metrics);
    HourlyStatistics stats = (HourlyStatistics) metrics;
    double[] uploads = stats.getAverageUploads();
    double[] downloads = stats.getAverageDownloads();
    // A single unit is chosen from both arrays, so both series share one axis unit.
    ByteFormat.Measurement unit = TransferUnits.measure(uploads, downloads);
    String title = this.getMetricsName(metrics);
    String[] columns = new String[]{strings[1], strings[0]};
    ChartData dataset = new ListDataSet(title, periodHeader, unit.unit, columns);
    int i = 0;

    for (int size = stats.getInnerPeriods(); i < size; ++i) {
      // The key i matches the table's period numbers, and the values go in column order: upload,
      // then download.
      dataset.setValues(new Integer(i), new Number[]{new Double(uploads[i]), new Double(downloads[i])});
      if (verbose) {
        break;
      }
    }

    return dataset;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, with the
      // original kept as its cause.
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
    }
  }

  // One-character constants get an extra XOR before decoding.
  private static char[] xorChars(String cryptString) {
    int xmask = 6;
    int sbix = 0;
    char[] chars = cryptString.toCharArray();
    if (chars.length == 1) {
      chars[sbix++] ^= xmask;
    }

    return chars;
  }

  // Decodes a string constant with a five-step XOR key.
  private static String decodeString(char[] chars) {
    int xmod = 0;
    int sbix = 0;
    for (int length = chars.length; sbix < length; ++sbix) {
      switch (sbix % 5) {
        case 0:
          // Position 5 gives 5 % 5 = 0, so that character is XORed with 15, the same key as
          // position 0.
          xmod = 15;
          break;
        case 1:
          xmod = 46;
          break;
        case 2:
          xmod = 119;
          break;
        case 3:
          xmod = 90;
          break;
        default:
          xmod = 6;
      }

      chars[sbix] ^= xmod;
    }

    return (new String(chars)).intern();
  }

}
