/*
 * Command that carries two non-null strings for a session and renders them into a parameter
 * string. accept delivers it to a SessionListener. The constructor stores its second string
 * argument as first and its first string argument as second.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DualValueEvent extends Command {
    private final String first;
    private final String second;
    static Class cachedClass;
    private static final String[] strings;

    /**
     * Both arguments are checked with Assert.notNull before they are stored. Note that value1
     * becomes first and value0 becomes second.
     */
    public DualValueEvent(Session conn, String value0, String value1) {
        super(conn);
        Assert.notNull(value1);
        this.first = value1;
        Assert.notNull(value0);
        this.second = value0;
    }

    public DualValueEvent(Session conn, String value0) {
        // Passes an empty string as value1, so getFirst returns that empty string.
        this(conn, value0, "");
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // Joins strings[1], first, strings[0] and second, in that order.
        return (new StringBuffer()).append(strings[1]).append(this.first).append(strings[0]).append(this.second).toString();
    }

    protected void accept(EventHandler handler) {
        ((SessionListener)handler).onEvent(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        String[] array = new String[3];
        array[0] = xorDecode(prepareChars(""));
        array[1] = xorDecode(prepareChars(""));
        array[2] = xorDecode(prepareChars(""));
        strings = array;
    }

    /**
     * A one-character input gets an extra XOR with 0x7b before xorDecode applies its index-0 key.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Decodes a string with a repeating five-value XOR key
    private static String xorDecode(char[] chars) {
        // Index 6 uses case 1 (6 % 5). The chars are changed in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
