/*
 * Command that pairs a Date with a string value. Its parameter text is a label, the date formatted
 * with a seconds or milliseconds pattern, a second label, and then the value. It dispatches itself
 * to an ItemEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampParameter extends Command {

    public static final String MILLIS_FORMAT = decryptString(encodeChars(""));
    public static final String SECONDS_FORMAT = decryptString(encodeChars(""));

    /**
     * The Date reference is kept as passed, so changes made to it through another reference change
     * this command.
     */
    private final Date timestamp;
    private final String value;


    public TimestampParameter(Session connection, Date timestamp, String value) {
        super(connection);
        Assert.notNull(timestamp);
        this.timestamp = timestamp;

        Assert.isValidString(value);
        this.value = value;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Chooses the pattern by whether the time has a millisecond part. For 1500 ms, 1500 % 1000 =
     * 500, so MILLIS_FORMAT is used; for 2000 ms the remainder is 0, so SECONDS_FORMAT is used. A
     * new SimpleDateFormat is built on every call rather than shared.
     */
    public String formatTimestamp() {
        DateFormat formatter
                = ((timestamp.getTime() % 1000 == 0)? new SimpleDateFormat(SECONDS_FORMAT): new SimpleDateFormat(MILLIS_FORMAT));

        return formatter.format(timestamp);
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Order: the third label, the formatted timestamp, the second label, and then the value.
     */
    public String getParametersString() {
        return new StringBuffer().append(strings[2]).append(formatTimestamp()).append(strings[1]).append(value).toString();
    }

    /**
     * The handler must be an ItemEventHandler, or the cast fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((com.elrorio.inet.ItemEventHandler) handler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x50);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String decryptString(char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private final static String[] strings = {
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars(""))
    };
    static Class cachedClass;
}
