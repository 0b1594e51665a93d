/*
 * Counts transfer records whose comment matches a key chosen per call from the report. When the
 * report carries a username that StringTools.isValidString accepts, USER_KEY is the key; otherwise
 * GENERAL_KEY is. The count lives in the value field inherited from AbstractMetrics. clone copies
 * that count into a new instance. The three constants come from scrambleChars followed by
 * unscramble at class load.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.StringTools;

public class TotalSessions extends AbstractMetrics {

    private static final String NAME = unscramble(scrambleChars(""));
    public static final String USER_KEY = unscramble(scrambleChars(""));
    public static final String GENERAL_KEY = unscramble(scrambleChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord tranferRecord) {
        String comment = tranferRecord.getComment();
        // The key is chosen again on every update, so one instance can switch keys if report
        // returns different usernames across calls.
        String effectiveKey = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;
        // The comparison ignores case, and a null comment is never counted.
        if (effectiveKey.equalsIgnoreCase(comment)) {
            value++;
        }
    }

    public Object clone() {
        TotalSessions clone = new TotalSessions();
        clone.value = this.value;
        return clone;
    }
      private static char[] scrambleChars(String s) {
          char[] chars = s.toCharArray();
          // Only input of length one is altered, by XOR with a constant.
          if (chars.length==1) chars[0]^=63;
          return chars;
      }
      // decodes a string constant scrambled with a repeating XOR key
      private static String unscramble(char[] chars) {
          int from=0;
          int length=chars.length;
          for (char ci, cj; from<length; from++) {
              ci=chars[from];
              // The position modulo 5 selects the XOR key, so indexes 1 and 6 share the case 1
              // key.
              switch (from%5) {
                 case 0:
                     cj=')'; break;
                 case 1:
                     cj='v'; break;
                 case 2:
                     cj='|'; break;
                 case 3:
                     cj=12; break;
                 default:
                     cj='?';
              }
              chars[from]=(char)(ci^cj);
          }
          return new String(chars).intern();
      }
}
