/*
 * Returns Boolean.TRUE when the first operand's string form does not wholly match the second
 * operand compiled as a regular expression, and Boolean.FALSE otherwise; its display text is built
 * once at class load by passing a literal through toChars and then decrypt.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

import java.util.regex.Pattern;

public final class StringNotMatchOperator implements BinaryOperator {

    public static boolean flag;
    private static final String label = decrypt(toChars(""));

    /**
     * A null on either side gives FALSE, not TRUE; matches() needs the whole string to match, so
     * "abc" against "b" gives TRUE, and an invalid pattern throws PatternSyntaxException.
     */
    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        return Pattern.compile(o2.toString())
                .matcher(o1.toString())
                .matches() ? Boolean.FALSE : Boolean.TRUE;
    }

    public String toString() {
        return label;
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is pre-masked; other lengths pass through unchanged.
        if (chars.length == 1) chars[0] ^= 0x5f;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int x = 0, n = chars.length; x < n; x++) {
            chars[x] ^= (char) (x%5 == 0 ? '\n' : x%5 == 1 ? '6' : x%5 == 2 ? 'A' : x%5 == 3 ? 3 : '_');
        }
        return new String(chars).intern();
    }

}
