/*
 * Command that carries one string value, checked by Assert.isValidString when it is built. It
 * renders as strings[0] followed by the value, and accept delivers it to a ResponseListener.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class SingleValueEvent extends Command {
    private final String value;
    static Class cachedClass;
    private static final String[] strings;

    public SingleValueEvent(Session conn, String value) {
        super(conn);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The value is appended after the fixed prefix strings[0], with no separator added here.
        return (new StringBuffer()).append(strings[0]).append(this.value).toString();
    }

    protected void accept(EventHandler handler) {
        ((ResponseListener)handler).onEvent(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        String[] array = new String[2];
        array[0] = xorDecode(prepareChars(""));
        array[1] = xorDecode(prepareChars(""));
        strings = array;
    }

    /**
     * A one-character input gets an extra XOR with 0x4b before the index-0 key in xorDecode is
     * applied.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Decodes a string with a repeating five-value XOR key
    private static String xorDecode(char[] chars) {
        // Key choice repeats every five chars: index 5 uses case 0 again. The array is changed in
        // place, then interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
