/*
 * Adds the start offset of each record whose comment matches KEY ignoring case to the inherited
 * running value, unless that offset is -1. clone copies the total into a new instance, and getName
 * returns NAME.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalBytesUploaded extends AbstractMetrics {
    private static final String NAME = decodeString(toMaskedChars(""));
    public static final String KEY = decodeString(toMaskedChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord transferRecord) {
        String str = transferRecord.getComment();
        long bytes = transferRecord.getStartOffset();
        // A null comment fails the match and an offset of -1 adds nothing, so two matching records
        // with offsets 10 and 20 raise value by 30.
        if (KEY.equalsIgnoreCase(str) && -1L != bytes) {
            value += bytes;
        }
    }

    @Override
    public Object clone() {
        TotalBytesUploaded clone = new TotalBytesUploaded();
        clone.value = value;
        return clone;
    }

    private static char [] toMaskedChars(String string) {
        final char [] chars = (string).toCharArray();
        // For a one-char input the char is XORed with 54 here and then with 68 in decode, a net
        // mask of 54 ^ 68 = 114.
        if (chars.length == 1) {
            chars[0] ^= 54;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Position 5 wraps back to case 0, so it uses 68, and the array is changed in place.
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 54;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
