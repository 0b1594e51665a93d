/*
 * Command that holds a single string value for a session. Its parameter text is a fixed label
 * followed by the value, and it dispatches itself to a DataHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameter extends Command {
    private final String value;

    public StringParameter(Session connection, String value) {
        super(connection);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Name taken from the second entry of the strings table.
     */
    public String getName() {
        return strings[1];
    }

    /**
     * Builds the label strings[0] followed directly by the value, with nothing placed between
     * them.
     */
    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(value).toString();
    }

    /**
     * The handler must be a DataHandler, or the cast fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DataHandler) handler).handle(this);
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
            chars[0] = (char) (chars[0] ^ 0x6d);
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
                    key = 91;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private final static String[] strings = {
            decryptString(encodeChars("")),
            decryptString(encodeChars(""))
    };
    static Class cachedClass;
}
