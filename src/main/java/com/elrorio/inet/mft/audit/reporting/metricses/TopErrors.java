/*
 * Counts how often each error code appears in the comment field of transfer records. A code is
 * counted when isErrorCode finds that it starts with a prefix from ERRORS. Counts are kept per
 * full code, not per prefix, so two codes sharing a prefix get separate entries. getErrors and
 * getErrorCount read the tallies back.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopErrors extends AbstractComplexMetrics {
  private static final String NAME = decode(decodeChars(""));
  /**
   * Prefixes tested with startsWith, in array order.
   */
  private static final String[] ERRORS = new String[] {"", "", ""};

  public String getName() {
    return NAME;
  }

  public String[] getErrors() {
    return this.getKeys();
  }

  public long getErrorCount(String error) {
    return getValue(error);
  }

  public void update(Report report, TransferRecord transferRecord) {
    String errorCode = transferRecord.getComment();
    // The null check comes first because isErrorCode calls startsWith on this value, which would
    // throw on null.
    if (errorCode != null && isErrorCode(errorCode)) {
      getEntry(errorCode).increment();
    }
  }

  public Object clone() {
    TopErrors te = new TopErrors();
    // putAll copies the mappings but not the entry objects, so both instances point at the same
    // entries.
    te.metricses.putAll(this.metricses);
    return te;
  }

  /**
   * Returns true at the first prefix in ERRORS, checked from index 0 upward, that the code starts
   * with.
   */
  private boolean isErrorCode(String errorCode) {
    boolean metricsToggle = AbstractMetrics.metricsToggle;
    int i = 0;
    while (i < ERRORS.length) {
      if (errorCode.startsWith(ERRORS[i])) {
        return true;
      }
      i++;
      if (metricsToggle) {
        break;
      }
    }
    return false;
  }

  public String toString() {
    return getName();
  }

  private static char[] decodeChars(String enc) {
    char[] chars = enc.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 45;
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
          answer ^= 64;
          break;
        case 1:
          answer ^= 94;
          break;
        case 2:
          answer ^= 40;
          break;
        case 3:
          answer ^= 21;
          break;
        default:
          answer ^= 45;
          break;
      }
      enc1[n1] = answer;
    }
    return new String(copy1).intern();
  }
}
