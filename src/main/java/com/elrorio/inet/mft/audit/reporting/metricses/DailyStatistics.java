/*
 * Places transfer totals in one slot per day of the month: the period for a date is the range
 * DateRange.getMonth gives for it, and the slot is DateTools.getDay(date) - 1. Averages therefore
 * divide each day's total by the number of distinct months seen. clone builds a fresh instance and
 * copies the period list, the counter and both arrays into it.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class DailyStatistics extends AbstractDateMetrics {

    private static final String NAME = decode(decodeChars(""));
    /**
     * 31 slots, so a day value of 31 maps to index 30, the last slot.
     */
    private static final int DAYS_PER_MONTH = 31;

    public DailyStatistics() {
        super(DAYS_PER_MONTH);
    }

    public String getName() {
        return NAME;
    }

    public Object clone() {
        // The clone gets its own list and its own arrays, so updating it leaves this instance's
        // totals unchanged; the Range objects themselves are shared.
        DailyStatistics clone = new DailyStatistics();
        clone.periods.addAll(periods);
        clone.counter = counter;
        // Copies clone.uploads.length, which is 31 elements, from this instance's arrays.
        System.arraycopy(uploads, 0, clone.uploads, 0, clone.uploads.length);
        System.arraycopy(downloads, 0, clone.downloads, 0, clone.downloads.length);
        return clone;
    }

    protected Range createNewPeriod(Date date) {
        // The range returned here is what later dates are tested against in updatePeriods.
        return DateRange.getMonth(date);
    }

    protected int getValueIndex(Date date) {
        return DateTools.getDay(date) - 1;
    }

    /**
     * Applies the single-character XOR with this class's constant; longer input is returned
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 59;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 from this class's table, and
     * the result is interned.
     */
    private static String decode(char[] chars) {
        int i = chars.length;
        char[] decoded = new char[i];
        for (i = 0; i < decoded.length; ++i) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 59;
            }
            decoded[i] = (char) (chars[i] ^ key);
        }
        return new String(decoded).intern();
    }

}
