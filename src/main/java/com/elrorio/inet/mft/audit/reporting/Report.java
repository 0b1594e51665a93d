/*
 * Holds one report definition and its latest results. The definition is a name, a creation date,
 * an optional user and date-range filter and the Metrics to compute; the results are a
 * completeness figure and an error message. accepts applies the filters to a transfer record.
 * ReportTask copies a Report, runs its Metrics over the accepted records and writes progress and
 * errors back through the setters. Identity is the name alone, so equals and hashCode ignore every
 * other field. The creation date and the Metrics array are copied on the way in and out, while the
 * start and end dates are stored and returned as given.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.Date;

public final class Report {

    /**
     * Shared empty array, so a new report has no metrics rather than a null array.
     */
    private static final Metrics[] DEFAULT_METRICS = new Metrics[0];

    private String name;

    private Date date;

    private String description;

    private Date startDate;

    private Date endDate;

    private String username;

    /**
     * setMetricses never stores null, because clone on a null argument throws before the
     * assignment.
     */
    private Metrics[] metricses;

    /**
     * Kept within 0 to 100 inclusive by setCompletenessPercents.
     */
    private int completenessPercents;

    private String errorMessage;

    public static int copyCount;

    private static final String boundsMessage;

    static {
        boundsMessage = decodeString(unpackChars(""));
    }

    /**
     * Defaults are empty strings, open date bounds and no metrics; the creation date is the moment
     * of construction.
     */
    public Report() {

        super();
        this.name = "";
        this.date = new Date();
        this.description = "";
        this.startDate = null;
        this.endDate = null;
        this.username = "";
        this.metricses = DEFAULT_METRICS;
        this.completenessPercents = 0;
        this.errorMessage = "";
    }

    /**
     * Copy constructor.
     *
     * @param other report to copy
     */
    public Report(Report other) {

        super();
        int packageComplaint = copyCount;
        // Strings and dates are shared with the source; the metrics array is a fresh clone, but
        // the Metrics objects in it are not cloned here.
        this.name = other.name;
        this.date = other.date;
        this.description = other.description;
        this.startDate = other.startDate;
        this.endDate = other.endDate;
        this.username = other.username;
        this.metricses = other.getMetricses();
        this.completenessPercents = other.getCompletenessPercents();
        this.errorMessage = other.getErrorMessage();
        if (Event.flag) {
            packageComplaint++;
            copyCount = packageComplaint;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public Date getDate() {
        // Returns a copy so callers cannot change the stored date.
        return new Date(date.getTime());
    }

    public void setDate(Date date) {
        this.date = new Date(date.getTime());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Metrics[] getMetricses() {
        try {
            // Only the array is cloned; the Metrics elements are the same objects.
            return metricses.clone();
        }
        catch (Throwable throwable) {
            // rethrow passes any throwable through unchanged, without wrapping.
            throw rethrow(throwable);
        }
    }

    public void setMetricses(Metrics[] metricses) {
        try {
            this.metricses = metricses.clone();
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public int getCompletenessPercents() {
        return completenessPercents;
    }

    public void setCompletenessPercents(int completenessPercents) {
        // Example: 0 and 100 pass, while -1 or 101 is rejected by Assert with boundsMessage.
        Assert.inRangeInclusive(completenessPercents, (long) 0, (long) 100, boundsMessage);
        this.completenessPercents = completenessPercents;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        Assert.notNull(errorMessage);
        this.errorMessage = errorMessage;
    }

    public boolean accepts(TransferRecord record) {
        // Both filters must pass; the username filter compares against the record's getChecksum
        // value.
        return acceptsUsername(record.getChecksum()) && acceptsDate(record.getDate());
    }

    public boolean equals(Object obj) {
        Report rhs;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        rhs = (Report) obj;
        // Only the name matters, in line with ReportService keying its tasks by report name.
        return name.equals(rhs.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    private boolean acceptsUsername(String actualUsername) {
        // When StringTools.isValidString rejects the configured username, no user filtering is
        // applied.
        return !StringTools.isValidString(username) || username.equals(actualUsername);
    }

    private boolean acceptsDate(Date actualDate) {

        long timestamp;

        timestamp = actualDate.getTime();
        // Both bounds are inclusive and null means open. Example: with start 1000 ms and end 2000
        // ms, 2000 is accepted and 2001 is not.
        return (startDate == null || startDate.getTime() <= timestamp)
            && (endDate == null || timestamp <= endDate.getTime());
    }

    private static char[] unpackChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 100;
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++) {
            cs[i] ^= (i % 5) == 0 ? 83 : (i % 5) == 1 ? 98 : (i % 5) == 2 ? 70 : (i % 5) == 3 ? 20 : 100;
        }
        return new String(cs).intern();
    }

    /**
     * The cast to T is erased at runtime, so the throwable is thrown as is, checked or not; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
