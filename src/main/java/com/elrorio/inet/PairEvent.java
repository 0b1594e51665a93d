/*
 * Holds two strings for a session. getParametersString places them after fixed prefix and
 * separator texts, and accept routes the event to a WriteRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PairEvent extends Command {
    private final String first;
    private final String second;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public PairEvent(final Session session, final String first, final String second) {
        super(session);
        // Both values are checked only with notNull, not with the isValidString check that
        // ParamEvent and ValueEvent use.
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public String getName() {
        return PairEvent.strings[0];
    }

    /**
     * Renders prefix, first, separator and second, in that order.
     */
    public String getParametersString() {
        return new StringBuffer().append(PairEvent.strings[1]).append(this.first).append(PairEvent.strings[2]).append(this.second).toString();
    }

    /**
     * Throws ClassCastException if the handler is not a WriteRequestHandler.
     */
    protected void accept(final EventHandler eh) {
        ((WriteRequestHandler) eh).visit(this);
    }

    /**
     * A one-character input is XORed with a fixed constant. Longer input is passed on unchanged.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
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
                c = 65;
            } else if (n == 1) {
                c = 26;
            } else if (n == 2) {
                c = 64;
            } else if (n == 3) {
                c = 123;
            } else {
                c = 106;
            }
            array[i] ^= c;
        }
        return new String(array).intern();
    }

    static Class eventClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
