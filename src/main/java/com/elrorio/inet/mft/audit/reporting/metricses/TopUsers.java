/*
 * Counts records per value of the record's checksum field, which update uses as the username key,
 * for each record whose comment matches KEY ignoring case. getUsernames and getSessionCount read
 * back the inherited keys and counts. clone copies the metricses map into a new instance, and
 * toString returns NAME.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopUsers extends AbstractComplexMetrics {
    private static final String NAME = decode(decodeChars(""));
    public static final String KEY = decode(decodeChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getUsernames() {
        return getKeys();
    }

    public long getSessionCount(String username) {
        return getValue(username);
    }

    public void update(Report report, TransferRecord transferRecord) {
        String str = (transferRecord.getComment());
        String username = transferRecord.getChecksum();
        // Records with a null comment or a null checksum are skipped, and calling the match on KEY
        // keeps a null comment from throwing.
        if (KEY.equalsIgnoreCase(str) && username != null) {
            getEntry(username).increment();
        }
    }

    @Override
    public Object clone() {
        TopUsers clone = new TopUsers();
        clone.metricses.putAll(metricses);
        return clone;
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char [] decodeChars(String string) {
        final char [] mask = (string).toCharArray();
        // A one-char input is XORed with 28 here and with 122 in decode, so its net mask is 28 ^
        // 122 = 102.
        if (mask.length == 1) {
            mask[0] ^= 28;
        }
        return mask;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Positions 1 and 3 share the key 42, and position 6 wraps back to 42 as well.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 28;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
