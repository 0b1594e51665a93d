/*
 * Adds one to the inherited value for every record whose comment matches KEY ignoring case,
 * without looking at offsets. clone gives a new instance holding the same count, and getName
 * returns NAME.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalUploads extends AbstractMetrics {
    private static final String NAME = decodeString(toMaskedChars(""));
    public static final String KEY = decodeString(toMaskedChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord transferRecord) {
        String str = (transferRecord.getComment());
        // equalsIgnoreCase on KEY returns false for a null comment instead of throwing, and four
        // matching records raise value by 4.
        if (KEY.equalsIgnoreCase(str)) {
            value += 1;
        }
    }

    @Override
    public Object clone() {
        TotalExternalUploads clone = new TotalExternalUploads();
        clone.value = value;
        return clone;
    }

    private static char [] toMaskedChars(String string) {
        final char [] chars = (string).toCharArray();
        // A one-char input is XORed with 73 here and with 83 in decode, a net mask of 73 ^ 83 =
        // 26.
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Index 5 gives 5 % 5 = 0, so it uses 83 again, and the caller's array is changed in
            // place.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 73;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
