/*
 * Counts transfer records per description. update adds one to the inherited entry for the
 * description of each record whose comment matches KEY ignoring case. getFilenames and
 * getFileCount expose the keys and counts, clone copies the metricses map into a fresh instance,
 * and NAME backs getName and toString.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopUploads extends AbstractComplexMetrics {
    private static final String NAME = decode(decodeChars(""));
    public static final String KEY = decode(decodeChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getFilenames() {
        return getKeys();
    }

    public long getFileCount(String filename) {
        return getValue(filename);
    }

    public void update(Report report, TransferRecord transferRecord) {
        String path = (transferRecord.getComment());
        String filename = transferRecord.getDescription();
        // A null description or a null comment leaves the counts untouched, and with KEY as the
        // receiver a null comment cannot throw.
        if (KEY.equalsIgnoreCase(path) && filename != null) {
            getEntry(filename).increment();
        }
    }

    @Override
    public Object clone() {
        TopUploads clone = new TopUploads();
        clone.metricses.putAll(metricses);
        return clone;
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char [] decodeChars(String string) {
        final char [] mask = (string).toCharArray();
        // For a one-char input the char is XORed with 39 here and with 95 in decode, a net mask of
        // 39 ^ 95 = 120.
        if (mask.length == 1) {
            mask[0] ^= 39;
        }
        return mask;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 39;
                    break;
            }
            // This changes the caller's array in place before new String copies it and the result
            // is interned.
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
