/*
 * Adds up upload and download amounts from transfer records into two arrays of innerPeriods slots.
 * A subclass chooses the slot for each date and the enclosing period used to count how many
 * distinct periods were seen. update first registers the date's period, then adds the record's
 * start offset to uploads or its end offset to downloads, depending on the record's comment. The
 * average getters divide each slot's total by the number of periods seen, so they give a
 * per-period mean for each slot.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class AbstractDateMetrics implements Metrics {

    static {
        {
            // Runs at class initialization before the initializer of innerPeriodsMessage below,
            // since static initializers run in textual order.
            UPLOAD_KEY = decode(decodeChars(""));
            DOWNLOAD_KEY = decode(decodeChars(""));
        }
    }

    /**
     * Compared case-insensitively with the record comment in update.
     */
    public static final String UPLOAD_KEY;
    public static final String DOWNLOAD_KEY;
    /**
     * Number of slots in uploads and downloads; getValueIndex must return values from 0 to
     * innerPeriods-1.
     */
    protected int innerPeriods;
    protected double[] uploads;
    protected double[] downloads;
    /**
     * Range objects for the periods seen so far, each tested with includes against new dates.
     */
    protected List periods;
    /**
     * Number of distinct periods seen.
     */
    protected int counter;
    /**
     * Exception message.
     */
    private static final String innerPeriodsMessage = decode(decodeChars(""));

    /**
     * Protected constructor.
     *
     * @param innerPeriods
     */
    protected AbstractDateMetrics(int innerPeriods) {

        // Rejects negative slot counts; zero is allowed and gives empty arrays.
        Assert.greaterOrEqual(
                innerPeriods,
                0l,
                innerPeriodsMessage);
        this.innerPeriods = innerPeriods;
        this.uploads = new double[this.innerPeriods];
        this.downloads = new double[this.innerPeriods];
        this.periods = new ArrayList();
    }

    public int getInnerPeriods() {
        return innerPeriods;
    }

    /**
     * Returns the live array, so changes a caller makes affect later averages and updates.
     */
    public double[] getUploads() {
        return uploads;
    }

    /**
     * update indexes into whatever array is set here, so it must be long enough for every index
     * getValueIndex returns.
     */
    public void setUploads(double[] uploads) {
        this.uploads = uploads;
    }

    public double[] getDownloads() {
        return downloads;
    }

    public void setDownloads(double[] downloads) {
        this.downloads = downloads;
    }

    /**
     * Each slot's total divided by counter; for example, a total of 300 over 3 periods gives 100.
     */
    public double[] getAverageUploads() {
        return getAverageValues(uploads);
    }

    public double[] getAverageDownloads() {
        return getAverageValues(downloads);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * {@inheritDoc}
     * @param report
     * @param record
     */
    public void update(Report report, TransferRecord record) {
        final Date date = record.getDate();
        // The period is registered before the slot is chosen, so every record increases the period
        // count, if its date is new, even when neither comment key matches.
        updatePeriods(date);
        final String comment = record.getComment();
        final int valueIndex = getValueIndex(date);
        // A null comment matches neither key, because equalsIgnoreCase(null) is false; a start
        // offset of -1 marks the upload amount as absent.
        if (UPLOAD_KEY.equalsIgnoreCase(comment)
                && (-1 != record.getStartOffset())) {
            uploads[valueIndex] += record.getStartOffset();
            if (!AbstractMetrics.singleIteration) {
                return;
            }
        }
        // A download adds the end offset, and an end offset of -1 skips it.
        if (DOWNLOAD_KEY.equalsIgnoreCase(comment)
                && (-1 != record.getEndOffset())) {
            downloads[valueIndex] += record.getEndOffset();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Keeps the array lengths and zeroes the totals, along with the period list and the
        // counter.
        this.periods.clear();
        this.counter = 0;
        Arrays.fill(this.uploads, 0);
        Arrays.fill(this.downloads, 0);
    }

    /**
     * {@inheritDoc}.
     */
    public abstract Object clone();

    /**
     * {@inheritDoc}.
     */
    public String toString() {
        return getName();
    }

    /**
     * Registers a new period for the date unless a known period already includes it.
     *
     * @param date
     */
    protected void updatePeriods(Date date) {
        final boolean verbose = AbstractMetrics.singleIteration;
        // Scans the periods linearly and stops at the first one that includes the date. For
        // example, two records in one period and a third in a new period leave counter at 2.
        for (int i = 0, size = this.periods.size(); i < size; ++i) {
            Range innerPeriod = (Range) this.periods.get(i);
            if (innerPeriod.includes(date)) {
                return;
            }
            if (verbose) {
                break;
            }
        }
        Range period = createNewPeriod(date);
        this.periods.add(period);
        // counter rises together with each added period, so it equals periods.size() unless
        // setCounter has changed it.
        this.counter++;

    }

    /**
     * The returned range is what later dates are tested against, so it should include the date it
     * was created for.
     */
    protected abstract Range createNewPeriod(Date date);

    /**
     * Maps a date to its slot in uploads and downloads; an index outside the arrays throws in
     * update.
     */
    protected abstract int getValueIndex(Date date);

    /**
     * Divides each value by the number of periods seen.
     *
     * @param values
     * @return
     */
    protected double[] getAverageValues(double[] values) {
        final boolean verbose = AbstractMetrics.singleIteration;
        double[] averageValues = new double[values.length];
        // With no periods seen, returns all zeros of the same length instead of dividing doubles
        // by zero, which would give Infinity or NaN.
        if (this.counter == 0) {
            return averageValues;
        }
        for (int i = 0; i < averageValues.length; ++i) {
            averageValues[i] = values[i] / this.counter;
            if (verbose) {
                break;
            }
        }
        return averageValues;
    }

    /**
     * Applies the single-character XOR with this class's constant; longer input is returned
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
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
                    key = 110;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 80;
            }
            decoded[i] = (char) (chars[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
