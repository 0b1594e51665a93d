/*
 * Counts one per record whose comment matches KEY ignoring case, keeping the tally in the
 * inherited value. clone copies the tally into a new instance, and getName returns NAME. The
 * record's offset fields are not read.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalDownloads extends AbstractMetrics {
    private static final String NAME = decodeString(toMaskedChars(""));
    public static final String KEY = decodeString(toMaskedChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord transferRecord) {
        String str = transferRecord.getComment();
        // A null comment makes this return false rather than throw, so such a record never adds to
        // the count.
        if (KEY.equalsIgnoreCase(str)) {
            value += 1;
        }
    }

    @Override
    public Object clone() {
        TotalExternalDownloads clone = new TotalExternalDownloads();
        clone.value = value;
        return clone;
    }

    private static char [] toMaskedChars(String string) {
        final char [] chars = (string).toCharArray();
        // A one-char input is XORed with 87 here and with 26 in decode, a net mask of 87 ^ 26 =
        // 77.
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Positions 2 and 4 share the key 87, and index 5 wraps back to 26.
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 87;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
