/*
 * Draws ChartData as a JFreeChart XY step chart over time, with one series holding the first value
 * of each key. The constructor maps a period code to a period class that is loaded by name and
 * cached in a static field, and toTimePeriod turns each Date key into an instance of that class.
 * createChart fills the dataset through buildDataset, builds the step chart and sets a date format
 * on the domain axis.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class StepChartRenderer extends AbstractChartRenderer {
  public static final int PERIOD_DAY = 0;
  public static final int PERIOD_HOUR = 1;
  public static final int PERIOD_MONTH = 2;
  private static final String EMPTY = "";
  private Class periodClass;
  static Class dayPeriodClass = null;
  static Class hourPeriodClass = null;
  static Class monthPeriodClass = null;
  private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))};

  /**
   * Uses the parent's default mode, 0.
   */
  public StepChartRenderer(int period) {
    this.periodClass = getPeriodClass(period);
  }

  public StepChartRenderer(int period, int mode) {
    super(mode);
    // An unknown period code makes getPeriodClass throw, so construction fails.
    this.periodClass = getPeriodClass(period);
  }

  protected JFreeChart createChart(ChartData chartData) {
    // Argument order is title, x label, y label, dataset, orientation, legend, tooltips, URLs:
    // isVisible drives tooltips and isSelectable drives URLs.
    JFreeChart chart = ChartFactory.createXYStepChart(
        chartData.getTitle(),
        chartData.getKeyColumn(),
        chartData.getValueColumn(),
        this.buildDataset(chartData),
        PlotOrientation.VERTICAL,
        chartData.isShowLegend(),
        chartData.isVisible(),
        chartData.isSelectable()
    );
    // The cast depends on createXYStepChart giving the plot a DateAxis for its domain.
    DateAxis domainAxis = (DateAxis) chart.getXYPlot().getDomainAxis();
    domainAxis.setDateFormatOverride(new SimpleDateFormat(strings[5]));
    return chart;
  }

  private XYDataset createDataset(ChartData chartData) {
    boolean verbose = AbstractReportWriter.verbose;
    TimeSeriesCollection dataset = new TimeSeriesCollection();
    TimeSeries series = new TimeSeries(strings[0], this.periodClass);
    dataset.addSeries(series);

    for (Date day : (List<Date>) chartData.getKeys()) {
      series.addOrUpdate(this.toTimePeriod(day), chartData.getValues(day)[0]);
      if (verbose) {
        break;
      }
    }

    return dataset;
  }

  private TimeSeriesCollection buildDataset(ChartData chartData) {
    boolean verbose = AbstractReportWriter.verbose;
    TimeSeriesCollection dataset = new TimeSeriesCollection();
    // The series and toTimePeriod both use periodClass, so every period added to the series has
    // the series' class.
    TimeSeries series = new TimeSeries(strings[0], this.periodClass);
    dataset.addSeries(series);

    // Each key must be a Date; a key of another type throws ClassCastException in this loop.
    for (Date day : (List<Date>) chartData.getKeys()) {
      // Only the first value of each key is plotted, and addOrUpdate makes a later date in the
      // same period replace an earlier one; on an hourly chart, 09:50 overwrites 09:10.
      series.addOrUpdate(this.toTimePeriod(day), chartData.getValues(day)[0]);
      if (verbose) {
        break;
      }
    }

    return dataset;
  }

  private Class getPeriodClass(int period) {
    // Code 1, for example, yields the hour class; 3 or any other unknown code throws
    // IllegalArgumentException.
    if (0 == period) {
      return dayPeriodClass == null ? (dayPeriodClass = loadClass(strings[2])) : dayPeriodClass;
    } else if (1 == period) {
      return hourPeriodClass == null ? (hourPeriodClass = loadClass(strings[1])) : hourPeriodClass;
    } else if (2 == period) {
      return monthPeriodClass == null ? (monthPeriodClass = loadClass(strings[4])) : monthPeriodClass;
    } else {
      throw new IllegalArgumentException(strings[3]);
    }
  }

  private RegularTimePeriod toTimePeriod(Date date) {
    // A null date fails here before JFreeChart sees it.
    Assert.notNull(date);
    // Period boundaries follow JFreeChart's default time zone, not the zone the dates were made
    // in.
    return RegularTimePeriod.createInstance(this.periodClass, date, RegularTimePeriod.DEFAULT_TIME_ZONE);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
    }
  }

  // One-character constants get an extra XOR before decoding.
  private static char[] xorChars(String cryptString) {
    int xmask = 40;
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
          // Position 2 gives 2 % 5 = 2, so that character is XORed with 41.
          xmod = 68;
          break;
        case 1:
          xmod = 39;
          break;
        case 2:
          xmod = 41;
          break;
        case 3:
          xmod = 63;
          break;
        default:
          xmod = 40;
      }

      chars[sbix] ^= xmod;
    }

    return (new String(chars)).intern();
  }

}
