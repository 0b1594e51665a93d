/*
 * Counts records per local path, but only those whose comment matches a key chosen from the
 * report. The key is USER_KEY when StringTools.isValidString accepts the report's username and
 * GENERAL_KEY otherwise. getHosts and getSessionCount read back the inherited keys and counts, and
 * clone copies the metricses map into a new instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.StringTools;

public class TopHosts extends AbstractComplexMetrics {
    private static final String NAME = decode(decodeChars(""));
    public static final String USER_KEY = decode(decodeChars(""));
    public static final String GENERAL_KEY = decode(decodeChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getHosts() {
        return getKeys();
    }

    public long getSessionCount(String local) {
        return getValue(local);
    }

    public void update(Report report, TransferRecord transferRecord) {
        String localPath = transferRecord.getLocalPath();
        String endpoint = (transferRecord.getComment());
        // A record with no local path is dropped before the report is consulted, because the path
        // is the key that gets counted.
        if (localPath == null) {
            return;
        }
        String key = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;
        // equalsIgnoreCase returns false for a null comment, so such records are ignored rather
        // than throwing.
        if (key.equalsIgnoreCase(endpoint)) {
            getEntry(localPath).increment();
        }
    }

    @Override
    public Object clone() {
        TopHosts clone = new TopHosts();
        clone.metricses.putAll(metricses);
        return clone;
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char[] decodeChars(String string) {
        final char [] mask = (string).toCharArray();
        // For a one-char input the char is XORed with 68 here and with 83 in decode, a net mask of
        // 68 ^ 83 = 23.
        if (mask.length == 1) {
            mask[0] ^= 68;
        }
        return mask;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] mask) {
        for (int i = 0, iend = (mask).length; i < iend; i++) {
            int key;
            // Position 6 gives 6 % 5 = 1, so it uses 57 again.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 68;
                    break;
            }
            mask[i] ^= key;
        }
        return new String(mask).intern();
    }
}
