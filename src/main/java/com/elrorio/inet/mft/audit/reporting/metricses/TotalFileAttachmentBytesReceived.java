/*
 * Sums the end offset of each record whose comment matches KEY ignoring case into the inherited
 * value, unless the offset is -1. clone copies the total into a new instance, and getName returns
 * NAME.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentBytesReceived extends AbstractMetrics {
    private static final String NAME = decodeString(toMaskedChars(""));
    public static final String KEY = decodeString(toMaskedChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord transferRecord) {
        String file = (transferRecord.getComment());
        long size = transferRecord.getEndOffset();
        // Only exactly -1 is skipped, and a null comment never matches. For example, matching
        // offsets 300 and -1 add 300.
        if (KEY.equalsIgnoreCase(file) && -1L != size) {
            value += size;
        }
    }

    @Override
    public Object clone() {
        TotalFileAttachmentBytesReceived clone = new TotalFileAttachmentBytesReceived();
        clone.value = value;
        return clone;
    }

    private static char [] toMaskedChars(String string) {
        final char [] chars = (string).toCharArray();
        // A one-char input is XORed with 33 here and with 26 in decode, a net mask of 33 ^ 26 =
        // 59.
        if (chars.length == 1) {
            chars[0] ^= 33;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Position 5 reuses 26 because 5 % 5 = 0, and the caller's array is changed in place.
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 33;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
