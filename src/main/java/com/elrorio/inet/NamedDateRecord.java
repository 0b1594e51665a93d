/*
 * Session command that carries a name and an optional Date. formatDate chooses between two
 * SimpleDateFormat patterns, depending on whether the date falls on a whole second. accept casts
 * the event handler to RequestHandler4 and calls handleRequest. The patterns and labels are static
 * texts XOR-decoded at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class NamedDateRecord extends Command {

    /**
     * These two initialisers run before the strings table, which comes later in the source. They
     * are still sound because the decoding methods touch no static fields.
     */
    public static final String DATE_FORMAT_SECONDS = decodeString(toKeyChars(""));
    public static final String DATE_FORMAT_MILLIS = decodeString(toKeyChars(""));
    private final String name;
    private final Date date;

    public NamedDateRecord(Session session, String name, Date date) {
        super(session);
        // The name must pass Assert.isValidString, while date may be null.
        Assert.isValidString(name);
        this.name = name;
        this.date = date;
    }

    public String getName2() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public String formatDate() {
        // With no date there is nothing to format, so callers get null.
        if (date == null) {
            return null;
        }
        // The millisecond part chooses the pattern. For example, getTime() 2000 gives 0 and the
        // seconds pattern, while 1500 gives 500 and the millis pattern. A negative value such as
        // -1500 gives -500, which is non-zero, so it also uses the millis pattern.
        SimpleDateFormat dateFormat = (date.getTime() % 1000 == 0)
            ? new SimpleDateFormat(DATE_FORMAT_SECONDS) : new SimpleDateFormat(DATE_FORMAT_MILLIS);
        return dateFormat.format(date);
    }

    public String getName() {
        return strings[2];
    }

    /**
     * Appends Date.toString() rather than formatDate's output; a null date shows as "null".
     */
    public String getParametersString() {
        return new StringBuffer().append(strings[0])
            .append(name)
            .append(strings[1])
            .append(date)
            .toString();
    }

    /**
     * Throws ClassCastException if the handler is not a RequestHandler4.
     */
    protected void accept(EventHandler eventHandler) {
        ((RequestHandler4)eventHandler).handleRequest(this);
    }

    static Class classRef;
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
        /* [2] */ "",
    });
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 68;
        }
        return key;
    }

    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeString(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * Keys cycle 21, 27, 22, 125, 68 by i % 5.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 21; break;
            case 1 : key = 27; break;
            case 2 : key = 22; break;
            case 3 : key = 125; break;
            default : key = 68; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

}
