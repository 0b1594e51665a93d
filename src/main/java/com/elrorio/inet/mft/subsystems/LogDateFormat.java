/*
 * Formats a Date as a fixed English log timestamp such as "Mar  5 09:07:03": the short month name,
 * the day padded with a space to two characters, then zero-padded hours, minutes and seconds.
 * format writes the date into the shared calendar before reading each field, so one instance must
 * not be used by several threads at once.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.event.Event;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class LogDateFormat extends DateFormat {

    /**
     * English month abbreviations indexed by Calendar.MONTH (0 is January), so the output does not
     * depend on the default locale.
     */
    private String[] shortMonths = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();

    public LogDateFormat() {
        setCalendar(Calendar.getInstance());
    }

    public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        int counter = ServiceSettings.counter;
        calendar.setTime(date);
        stringBuffer.append(shortMonths[calendar.get(Calendar.MONTH)]).append(' ');
        appendPadded(calendar.get(Calendar.DAY_OF_MONTH), ' ', stringBuffer).append(' ');
        appendPadded(calendar.get(Calendar.HOUR_OF_DAY), '0', stringBuffer).append(':');
        appendPadded(calendar.get(Calendar.MINUTE), '0', stringBuffer).append(':');
        appendPadded(calendar.get(Calendar.SECOND), '0', stringBuffer);
        if (Event.eventToggle) {
            counter++;
            ServiceSettings.counter = counter;
        }
        return stringBuffer;
    }

    /**
     * Pads only values below 10: 5 with ' ' becomes " 5", 7 with '0' becomes "07", and 12 stays
     * "12".
     */
    private StringBuffer appendPadded(int i, char c, StringBuffer stringBuffer) {
        if (i < 10) {
            stringBuffer.append(c);
        }
        return stringBuffer.append(i);
    }

    public Date parse(String text, ParsePosition parsePosition) {
        return null;
    }
}
