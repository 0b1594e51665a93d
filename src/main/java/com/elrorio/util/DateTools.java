package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar fields of a date, in the default time zone.
 */
public final class DateTools {

    private DateTools() {
    }

    /** Hour of the day, 0 to 23. */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    /** Day of the month, 1 to 31. */
    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /** Month of the year, 0 (January) to 11. */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    private static int get(Date date, int field) {
        Assert.notNull(date);
        // A fresh Calendar per call, because Calendar is mutable and not thread safe.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
