package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A range of dates, both bounds included. Factory methods answer the calendar day, month
 * or year that a date lies in (default time zone).
 */
public class DateRange extends Range {

    public DateRange(Date lowerBound, Date upperBound) {
        super(lowerBound, upperBound);
    }

    public static DateRange getDay(Date date) {
        return around(date, Calendar.DAY_OF_MONTH);
    }

    public static DateRange getMonth(Date date) {
        return around(date, Calendar.MONTH);
    }

    public static DateRange getYear(Date date) {
        return around(date, Calendar.YEAR);
    }

    /**
     * The period of the given calendar field that holds the date: all smaller fields are
     * cleared for the start, and the end lies one millisecond before the next period.
     */
    private static DateRange around(Date date, int field) {
        Assert.notNull(date);
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Clearing the smaller fields gives the period start. For example, 15 March 14:30 yields
        // the month range 1 March 00:00:00.000 to 31 March 23:59:59.999.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        if (field == Calendar.MONTH || field == Calendar.YEAR) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field == Calendar.YEAR) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        Date start = calendar.getTime();
        // Adding to the first day avoids month-length clamping. The add rolls over, so 1 December
        // plus one month is 1 January of the next year.
        calendar.add(field, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return new DateRange(start, calendar.getTime());
    }
}
