/*
 * Counts transfer records per description. For each record whose comment matches KEY ignoring
 * case, update adds one to the inherited entry keyed by the record's description, and getFilenames
 * and getFileCount read the keys and counts back. clone copies the metricses map into a fresh
 * instance, and NAME serves both getName and toString.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopExternalUploads extends AbstractComplexMetrics {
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
        // KEY is the receiver, so a null comment fails the match without throwing, and a record
        // with a null description is skipped as well.
        if (KEY.equalsIgnoreCase(path) && filename != null) {
            getEntry(filename).increment();
        }
    }

    @Override
    public Object clone() {
        TopExternalUploads clone = new TopExternalUploads();
        clone.metricses.putAll(metricses);
        return clone;
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char [] decodeChars(String string) {
        final char [] mask = (string).toCharArray();
        // Only a one-char input is changed here. decode then XORs that char with 123, so its net
        // mask is 13 ^ 123 = 118.
        if (mask.length == 1) {
            mask[0] ^= 13;
        }
        return mask;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Index 5 maps back to case 0, so it gets 123 just as index 0 does.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 13;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
