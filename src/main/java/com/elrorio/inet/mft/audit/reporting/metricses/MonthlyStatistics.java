/*
 * Buckets upload and download activity by month of year on top of AbstractDateMetrics. The
 * constructor passes 12 as the slot count. createNewPeriod maps a date to the calendar year
 * containing it, and getValueIndex picks the date's month as its index.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class MonthlyStatistics extends AbstractDateMetrics {
  private static final String NAME = decode(decodeChars(""));
  private static final int MONTHS_PER_YEAR = 12;

  public MonthlyStatistics() {
    super(MONTHS_PER_YEAR);
  }

  public String getName() {
    return NAME;
  }
  
  /**
   * Copies periods by reference and the counter by value. Both arrays are copied up to the length
   * of the new instance's arrays, so shorter source arrays would make arraycopy throw
   * IndexOutOfBoundsException.
   */
  public Object clone()  {
    MonthlyStatistics mm = new MonthlyStatistics();    
    mm.periods.addAll(this.periods);    
    mm.counter = this.counter;    
    System.arraycopy(this.uploads, 0, mm.uploads, 0, mm.uploads.length);    
    System.arraycopy(this.downloads, 0, mm.downloads, 0, mm.downloads.length);    
    
    return mm;    
  }

  protected Range createNewPeriod(Date date) {
    return DateRange.getYear(date);
  }

  protected int getValueIndex(Date date) {
    return DateTools.getMonth(date);
  }






  /**
   * A one-character input is XORed with 30, the same value decode uses for positions 0 and 4.
   */
  private static char[] decodeChars(String enc) {
    char[] chars = enc.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 30;
    return chars;
  }

  /**
   * Mutates the given array in place, cycling through five keys by position modulo 5; position 6
   * gives 6 % 5 = 1 and so uses key 18.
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
          answer ^= 30;
          break;
        case 1:
          answer ^= 18;
          break;
        case 2:
          answer ^= 54;
          break;
        case 3:
          answer ^= 115;
          break;
        default:
          answer ^= 30;
          break;
      }
      enc1[n1] = answer;
    }
    return new String(copy1).intern();
  }
}
