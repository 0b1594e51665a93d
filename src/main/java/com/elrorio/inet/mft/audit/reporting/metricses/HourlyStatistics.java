/*
 * Buckets upload and download activity by hour of day on top of AbstractDateMetrics. The
 * constructor passes 24 as the slot count. createNewPeriod maps a date to the calendar day
 * containing it, and getValueIndex picks the date's hour as its index.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class HourlyStatistics extends AbstractDateMetrics {
  private static final String NAME = decode(decodeChars(""));
  private static final int HOURS_PER_DAY = 24;

  public HourlyStatistics() {
    super(HOURS_PER_DAY);
  }

  public String getName() {
    return NAME;
  }
  
  /**
   * Fills a fresh instance with this one's periods, counter and both arrays. addAll copies the
   * period references. arraycopy copies as many slots as the new arrays hold, so the source arrays
   * must be at least that long or it throws IndexOutOfBoundsException.
   */
  public Object clone()  {
    HourlyStatistics hm = new HourlyStatistics();    
    hm.periods.addAll(this.periods);    
    hm.counter = this.counter;    
    System.arraycopy(this.uploads, 0, hm.uploads, 0, hm.uploads.length);    
    System.arraycopy(this.downloads, 0, hm.downloads, 0, hm.downloads.length);    
    
    return hm;    
  }

  protected Range createNewPeriod(Date date) {
    return DateRange.getDay(date);
  }

  protected int getValueIndex(Date date) {
    return DateTools.getHour(date);
  }






  /**
   * Same scheme as in decode; 10 serves both as the extra XOR for a one-character input here and
   * as the position-4 key in decode.
   */
  private static char[] decodeChars(String enc) {
    char[] chars = enc.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 10;
    return chars;
  }

  /**
   * Works in place on the given array; position i uses the key for i % 5, so positions 3, 8 and 13
   * all use 92.
   */
  private static String decode(char[] chars1) {
    char[] copy1 = chars1;
    int len1 = copy1.length;
    for (int i = 0; (len1 = len1) > i; ++i) {
      char[] enc1 = copy1;
      int n1 = i;
      char answer = enc1[n1];
      switch (i % 5) {
        case 0:
          answer ^= 49;
          break;
        case 1:
          answer ^= 67;
          break;
        case 2:
          answer ^= 47;
          break;
        case 3:
          answer ^= 92;
          break;
        default:
          answer ^= 10;
          break;
      }
      enc1[n1] = answer;
    }
    return new String(copy1).intern();
  }
}
