/*
 * Holds one command-line token together with a flag that records whether an option has consumed
 * it. The value is fixed at construction and must pass Assert.isValidString. toString prints the
 * value, a separator message and one of two messages chosen by the parsed state.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Used to capture the argument passed by the user.
 */
public class Argument {

    private final String value;

    /**
     * Starts false. AbstractOption's matching skips tokens where this is true, so a consumed token
     * is not matched again by another option.
     */
    private boolean parsed;

    private static final String[] messages = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    public Argument(String argument) {
        Assert.isValidString(argument);
        value = argument;
        parsed = false;
    }

    public String getValue() {
        return value;
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Options set this to true on a match. Setting it back to false makes the token matchable
     * again.
     */
    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public String toString() {
        return new StringBuffer()
                .append(value)
                .append(messages[2])
                .append(parsed ? messages[1] : messages[0]).toString();
    }

    private static char[] stringToChars(String str) {
        final char chars[] = str.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 43);
        return chars;
    }

    private static String decodeString(final char[] chars) {
        for( int i =0 ,length =chars.length ;i <length ;i ++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 34 : (i % 5 == 1 ? 67 : (i % 5 == 2 ? 9 : (i % 5 == 3 ? 45 : 43)))));
        }
        return new String(chars).intern();
    }

}
