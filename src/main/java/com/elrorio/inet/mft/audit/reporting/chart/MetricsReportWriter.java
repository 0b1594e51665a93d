/*
 * Adds to AbstractReportWriter the abstract getMetricsClass, which checkMetrics compares each
 * Metrics object against. It also declares three protected string constants for subclasses, which
 * are decoded at class load with this file's own key.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

public abstract class MetricsReportWriter extends AbstractReportWriter {
  protected static final String PREFIX = decodeString(xorChars(""));
  protected static final String SUFFIX = decodeString(xorChars(""));
  protected static final String SEPARATOR = decodeString(xorChars(""));

  protected MetricsReportWriter(HtmlTable tableRenderer, ChartFormat chartRenderer) {
    super(tableRenderer, chartRenderer);
  }

  /**
   * This must return the exact runtime class that writeReport accepts; any other class fails
   * checkMetrics.
   */
  public abstract Class getMetricsClass();

  // One-character constants get an extra XOR before decoding.
  private static char[] xorChars(String cryptString) {
    int xmask = 38;
    int sbix = 0;
    char[] chars = cryptString.toCharArray();
    if (chars.length == 1) {
      // Only a single-character array is masked, with 38, before decodeString runs.
      chars[sbix++] ^= xmask;
    }

    return chars;
  }

  // Decodes a string constant with a five-step XOR key.
  private static String decodeString(char[] chars) {
    int xmod = 0;
    int sbix = 0;
    for (int length = chars.length; sbix < length; ++sbix) {
      // Position 8 gives 8 % 5 = 3, so that character is XORed with 86.
      switch (sbix % 5) {
        case 0:
          xmod = 62;
          break;
        case 1:
          xmod = 54;
          break;
        case 2:
          xmod = 58;
          break;
        case 3:
          xmod = 86;
          break;
        default:
          xmod = 38;
      }

      chars[sbix] ^= xmod;
    }

    return (new String(chars)).intern();
  }

}
