/*
 * Holds a single string for a session, checked with Assert.isValidString. getParametersString
 * appends it to a fixed prefix, and accept routes the event to a ReadRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueEvent extends Command {
    private final String value;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public ValueEvent(final Session session, final String value) {
        super(session);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return ValueEvent.strings[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(ValueEvent.strings[1]).append(this.value).toString();
    }

    /**
     * Throws ClassCastException if the handler is not a ReadRequestHandler.
     */
    protected void accept(final EventHandler eh) {
        ((ReadRequestHandler) eh).visit(this);
    }

    /**
     * A one-character input is XORed with a fixed constant. Longer input is passed on unchanged.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-position repeating key, then interns the result.
     */
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; length > i; ++i) {
            final int n = i % 5;
            char c;
            if (n == 0) {
                c = 74;
            } else if (n == 1) {
                c = 31;
            } else if (n == 2) {
                c = 30;
            } else if (n == 3) {
                c = 3;
            } else {
                c = 120;
            }
            array[i] ^= c;
        }
        return new String(array).intern();
    }

    static Class eventClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
     * callers need not handle a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
