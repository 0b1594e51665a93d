/*
 * Sums the end offsets of records whose comment matches KEY ignoring case into the inherited
 * value, leaving out offsets of -1. clone copies the total into a new instance, and getName
 * returns NAME.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalBytesDownloaded extends AbstractMetrics {
    private static final String NAME = decodeString(toMaskedChars(""));
    public static final String KEY = decodeString(toMaskedChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord transferRecord) {
        String str = transferRecord.getComment();
        long bytes = transferRecord.getEndOffset();
        // Both tests gate the sum. A null comment fails equalsIgnoreCase, and offsets 200 then -1
        // on matching records add just 200.
        if (KEY.equalsIgnoreCase(str) && -1L != bytes) {
            value += bytes;
        }
    }

    @Override
    public Object clone() {
        TotalExternalBytesDownloaded clone = new TotalExternalBytesDownloaded();
        clone.value = value;
        return clone;
    }

    private static char [] toMaskedChars(String string) {
        final char [] chars = (string).toCharArray();
        // A one-char input is XORed with 104 here and with 68 in decode, a net mask of 104 ^ 68 =
        // 44.
        if (chars.length == 1) {
            chars[0] ^= 104;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Positions 2 and 4 share the key 104, and the caller's array is changed in place.
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 104;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
