package com.elrorio.util;

public class Arrays {

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };

    /**
     * Utility method which returns a <code>String</code> representation
     * of the contents of the specified array. The output is printed
     * in its entirety with no output limits set.
     */
    public static String toString(Object[] array) {
        if (array == null) return strings[0];
        if (array.length == 0) return strings[1];

        StringBuffer result = new StringBuffer();
        result.append('[');
        for (int i = 0; i < array.length; ++i) {
            if (i > 0) result.append(strings[2]);
            result.append(String.valueOf(array[i]));
        }
        result.append(']');
        return result.toString();
    }

    private Arrays() {}

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x5e;
        return chars;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, j = s.length; i < j; i++)
            s[i] ^= ((char[])new char[] { 94, 16, 52, 102, 94 })[i % 5];
        return new String(s).intern();
    }
}
