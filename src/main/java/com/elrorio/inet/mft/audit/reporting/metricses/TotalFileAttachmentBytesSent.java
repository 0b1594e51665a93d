/*
 * Adds the start offset of each record whose comment matches KEY ignoring case to the inherited
 * value, leaving out offsets of -1. clone copies the total into a new instance, and getName
 * returns NAME.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentBytesSent extends AbstractMetrics {
    private static final String NAME = decodeString(toMaskedChars(""));
    public static final String KEY = decodeString(toMaskedChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord transferRecord) {
        String file = (transferRecord.getComment());
        long size = transferRecord.getStartOffset();
        // A null comment fails the match without throwing, and matching offsets 40, -1 and 60
        // raise value by 100.
        if (KEY.equalsIgnoreCase(file) && -1L != size) {
            value += size;
        }
    }

    @Override
    public Object clone() {
        TotalFileAttachmentBytesSent clone = new TotalFileAttachmentBytesSent();
        clone.value = value;
        return clone;
    }

    private static char [] toMaskedChars(String string) {
        final char [] chars = (string).toCharArray();
        // A one-char input is XORed with 74 here and with 122 in decode, a net mask of 74 ^ 122 =
        // 48.
        if (chars.length == 1) {
            chars[0] ^= 74;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Positions 0 and 2 share the key 122, position 5 wraps back to it, and the array is
            // altered in place.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 74;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
