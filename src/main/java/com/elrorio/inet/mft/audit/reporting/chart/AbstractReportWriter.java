/*
 * Writes one report for a Metrics object: a chart image file in a given directory, plus HTML for
 * the chart and a table sent to a Writer. writeReport checks the directory and the Metrics class,
 * derives a unique file name, and asks the subclass for chart data and a table spec. It then
 * writes the chart renderer's HTML, a separator constant and the table renderer's HTML, in that
 * order, and flushes. A static counter and a static matcher are shared by all instances, and both
 * are used only under the class lock in createUniqueFileName.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractReportWriter implements MetricFormat {
  /**
   * A single Matcher shared by every writer; Matcher keeps state, so it is only reset and used
   * inside the synchronized block.
   */
  private static final Matcher invalidCharMatcher = Pattern.compile(decodeString(xorChars(""))).matcher("");
  private static final String EMPTY = "";
  /**
   * Increases once per file name across all instances for the lifetime of the class and is never
   * reset.
   */
  private static long fileCounter = 0L;
  protected HtmlTable tableRenderer;
  protected ChartFormat chartRenderer;
  /**
   * Global flag that renderers and writers in this package read directly.
   */
  public static boolean verbose = false;
  private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
  };

  protected AbstractReportWriter(HtmlTable tableRenderer, ChartFormat chartRenderer) {
    Assert.notNull(tableRenderer);
    Assert.notNull(chartRenderer);
    this.tableRenderer = tableRenderer;
    this.chartRenderer = chartRenderer;
  }

  protected abstract ChartSpec createTable(Metrics metrics);

  protected abstract ChartData createChartData(Metrics metrics);

  public File writeReport(Metrics metrics, Writer writer, File directory) throws IOException {
    // The directory must already exist as a directory.
    Assert.isTrue(directory.isDirectory(), strings[1]);
    this.checkMetrics(metrics);
    // The name is fixed before rendering so the chart is saved to this exact File, which is also
    // the return value.
    File report = new File(directory, this.createUniqueFileName(metrics));
    ChartData dataset = this.createChartData(metrics);
    ChartSpec table = this.createTable(metrics);
    writer.write(this.chartRenderer.renderHtml(dataset, report));
    writer.write(strings[2]);
    writer.write(this.tableRenderer.render(table));
    writer.flush();
    return report;
  }

  protected void checkMetrics(Metrics metrics) {
    // Exact class equality, so an instance of a subclass of the expected metrics class fails this
    // check.
    Assert.areEqual(metrics.getClass(), this.getMetricsClass(), strings[0]);
  }

  protected String getMetricsName(Metrics metrics) {
    return metrics.getName();
  }

  protected String buildIndexedName(Metrics metrics, int index) {
    // For index 3 this yields the metrics name, then strings[3], then "3".
    return (new StringBuffer()).append(this.getMetricsName(metrics)).append(strings[3]).append(index).append("").toString();
  }

  protected String createUniqueFileName(Metrics metrics) {
    synchronized (AbstractReportWriter.class) {
      // Every match of the pattern is removed from the name; then, with the counter at 4, the
      // result is name + "4" + the renderer's label, and the counter moves on to 5.
      String name = invalidCharMatcher.reset(metrics.getName()).replaceAll("");
      String unique = (new StringBuffer()).append(name).append(Long.toString(fileCounter++)).toString();
      return (new StringBuffer()).append(unique).append(this.chartRenderer.getLabel()).toString();
    }
  }

  // One-character constants get an extra XOR before decoding.
  private static char[] xorChars(String cryptString) {
    int xmask = 31;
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
      // Position 6 gives 6 % 5 = 1, so that character is XORed with 120.
      switch (sbix % 5) {
        case 0:
          xmod = 65;
          break;
        case 1:
          xmod = 120;
          break;
        case 2:
          xmod = 58;
          break;
        case 3:
          xmod = 40;
          break;
        default:
          xmod = 31;
      }

      chars[sbix] ^= xmod;
    }

    return (new String(chars)).intern();
  }

}
