/*
 * Counts the transfer records per filename whose comment matches KEY ignoring case, with the
 * description used as the filename. Each match increments the inherited entry for that filename,
 * and getFilenames and getFileCount read the counts back. clone gives a new instance the same
 * mappings.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopExternalDownloads extends AbstractComplexMetrics {
  /**
   * Unlike its sibling classes, this class sets KEY with a field initializer, which runs before
   * NAME's initializer in textual order.
   */
  public static final String KEY = decode(decodeChars(""));
  private static final String NAME = decode(decodeChars(""));

  public String getName() {
    return NAME;
  }

  public String[] getFilenames() {
    return this.getKeys();
  }

  public long getFileCount(String filename) {
    return getValue(filename);
  }

  public void update(Report report, TransferRecord transferRecord) {
    String comment = transferRecord.getComment();
    String filename = transferRecord.getDescription();

    // equalsIgnoreCase is false for a null comment, and a null description is excluded, so only
    // records with both fields can be counted.
    if (KEY.equalsIgnoreCase(comment) && filename != null) {
      getEntry(filename).increment();
    }
  }

  public Object clone() {
    TopExternalDownloads ted = new TopExternalDownloads();    
    // The mappings are copied but the entry objects are not, so the original and the copy refer to
    // the same entries.
    ted.metricses.putAll(this.metricses);    
    
    return ted;    
  }

  public String toString() {
    return getName();
  }






  private static char[] decodeChars(String enc) {
    char[] chars = enc.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 127;
    return chars;
  }

  private static String decode(char[] chars1) {
    char[] copy1 = chars1;
    int len1 = copy1.length;
    for (int i = 0; (len1 = len1) > i; ++i) {
      char[] enc1 = copy1;
      int n1 = i;
      char answer = enc1[n1];
      switch (i % 5) {
        case 0:
          answer ^= 110;
          break;
        case 1:
          answer ^= 16;
          break;
        case 2:
          answer ^= 2;
          break;
        case 3:
          answer ^= 16;
          break;
        default:
          answer ^= 127;
          break;
      }
      enc1[n1] = answer;
    }
    return new String(copy1).intern();
  }
}
