/*
 * Counts transfer records whose comment equals KEY, ignoring case, adding one per matching update
 * call to the counter value inherited from AbstractMetrics. NAME and KEY are built once at class
 * load by passing a literal through scrambleChars and then unscramble. clone returns a fresh
 * instance carrying the same count.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentsReceived extends AbstractMetrics {

    private static final String NAME = unscramble(scrambleChars(""));
    public static final String KEY = unscramble(scrambleChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord transferRecord) {
        String comment = transferRecord.getComment();
        // equalsIgnoreCase yields false for a null comment, so a record without a comment never
        // counts; the report argument is not consulted.
        if (KEY.equalsIgnoreCase(comment)) {
            value++;
        }
    }

    public Object clone() {
        TotalFileAttachmentsReceived clone = new TotalFileAttachmentsReceived();
        clone.value = this.value;
        return clone;
    }
      private static char[] scrambleChars(String s) {
          char[] chars = s.toCharArray();
          // Only a one-character input is changed, by XOR with a fixed constant; input of any
          // other length is returned as its plain char array.
          if (chars.length==1) chars[0]^=99;
          return chars;
      }
      // decodes a string constant scrambled with a repeating XOR key
      private static String unscramble(char[] chars) {
          int from=0;
          int length=chars.length;
          for (char ci, cj; from<length; from++) {
              ci=chars[from];
              // Each character is XORed with one of five key characters picked by its position
              // modulo 5, so index 7 gives 7 % 5 = 2 and uses the case 2 key.
              switch (from%5) {
                 case 0:
                     cj='I'; break;
                 case 1:
                     cj='='; break;
                 case 2:
                     cj='t'; break;
                 case 3:
                     cj='|'; break;
                 default:
                     cj='c';
              }
              chars[from]=(char)(ci^cj);
          }
          return new String(chars).intern();
      }
}
