/*
 * Renders a chart for a ChartData into an image file and returns an HTML fragment describing it.
 * renderHtml checks its inputs, then calls saveChart, which gets a JFreeChart from the subclass's
 * createChart and writes it with ChartUtilities while collecting hit areas into a
 * ChartRenderingInfo. That info then feeds getImageMap, which builds an image map keyed by the
 * file name. The mode field is fixed at construction and picks both the image format in saveChart
 * and the label from getLabel. Every string constant is built once at class load by passing its
 * literal through xorChars and then decodeString.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

public abstract class AbstractChartRenderer implements ChartFormat {
  private static final String defaultLabel = decodeString(xorChars(""));
  private static final String alternateLabel = decodeString(xorChars(""));
  /**
   * Holds only 0 or 1 after construction; saveChart and getLabel branch on it.
   */
  protected int mode;
  private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))};

  protected AbstractChartRenderer() {
    // Subclasses that pass no mode get mode 0.
    this(0);
  }

  public AbstractChartRenderer(int mode) {
    // Any value other than 1, such as 5 or -1, becomes 0, so the rest of the class sees only 0 or
    // 1.
    if (mode == 1) {
      this.mode = mode;
    } else {
      this.mode = 0;
    }
  }

  /**
   * saveChart calls this once for each render, so each render builds a fresh chart from chartData.
   */
  protected abstract JFreeChart createChart(ChartData chartData);

  public String getLabel() {
    // AbstractReportWriter appends this label to every generated file name, so the name follows
    // the mode.
    return this.mode == 1 ? alternateLabel : defaultLabel;
  }

  public String renderHtml(ChartData chartData, File file) throws IOException {
    Assert.notNull(chartData);
    // The target must not be a directory; this check runs before anything is written, and a null
    // file throws a NullPointerException here.
    Assert.isFalse(file.isDirectory(), strings[2]);
    // The chart is written first so that info holds the rendered areas the image map needs further
    // down.
    ChartRenderingInfo info = this.saveChart(chartData, file);
    StringBuffer result = new StringBuffer();
    result.append(strings[4]).append(file.getName()).append("");
    result.append(strings[3]).append(chartData.getWidth()).append("");
    result.append(strings[5]).append(chartData.getHeight()).append("");
    result.append(strings[1]).append(chartData.getTitle()).append("");
    // The image map is emitted only for visible charts.
    if (chartData.isVisible()) {
      result.append(strings[0]).append(file.getName()).append("");
      result.append("");
      // The file name doubles as the map id, so charts on one page keep distinct ids only because
      // createUniqueFileName gives them distinct names.
      result.append(this.getImageMap(file.getName(), info));
      if (AbstractReportWriter.verbose) {
        result.append("");
      }
    } else {
      result.append("");
    }
    return result.toString();
  }

  protected ChartRenderingInfo saveChart(ChartData chartData, File file) throws IOException {
    JFreeChart chart = this.createChart(chartData);
    int width = chartData.getWidth();
    int height = chartData.getHeight();
    ChartRenderingInfo info = new ChartRenderingInfo();
    // Mode 0 writes PNG; the other mode, 1, writes JPEG.
    if (this.mode == 0) {
      ChartUtilities.saveChartAsPNG(file, chart, width, height, info);
      if (AbstractReportWriter.verbose) {
        ChartUtilities.saveChartAsJPEG(file, chart, width, height, info);
      }
    } else {
      ChartUtilities.saveChartAsJPEG(file, chart, width, height, info);
    }
    return info;
  }

  protected String getImageMap(String id, ChartRenderingInfo info) {
    // Subclasses can override this to change the map markup.
    return ImageMapUtilities.getImageMap(id, info);
  }

  // One-character constants get an extra XOR before decoding.
  private static char[] xorChars(String cryptString) {
    int xmask = 121;
    int sbix = 0;
    char[] chars = cryptString.toCharArray();
    if (chars.length == 1) {
      // sbix++ uses index 0 and then increments, so only the single character is masked, with 121.
      chars[sbix++] ^= xmask;
    }

    return chars;
  }

  // Decodes a string constant with a five-step XOR key.
  private static String decodeString(char[] chars) {
    int xmod = 0;
    int sbix = 0;
    for (int length = chars.length; sbix < length; ++sbix) {
      // Position 7 gives 7 % 5 = 2, so that character is XORed with 33; positions 4, 9, 14 use the
      // default 121.
      switch(sbix % 5) {
        case 0:
          xmod = 50;
          break;
        case 1:
          xmod = 46;
          break;
        case 2:
          xmod = 33;
          break;
        case 3:
          xmod = 21;
          break;
        default:
          xmod = 121;
      }

      chars[sbix] ^= xmod;
    }

    // intern returns the pooled instance, so equal decoded constants share one object.
    return (new String(chars)).intern();
  }

}
