/*
 * A protocol failure tied to one name, which it keeps for callers and also places between two
 * fixed text pieces to form the message. Both pieces are built once when the class loads, by
 * passing them through toXorChars and decodeXor.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

/**
 * <b>NameException</b> - Exception carrying a failing name.
 */
public class NameException extends ProtocolException {

    /**
     * Holds the name exactly as given, null included; only the constructor assigns it.
     */
    private String name;

    /**
     * Built when the class loads, before any constructor runs; index 1 goes before the name and
     * index 0 after it.
     */
    private static final String[] encodedStrings = new String[] {

                                                                 decodeXor(toXorChars("")), decodeXor(toXorChars("")) };

    /**
     * Creates a <i>NameException</i> with the given <i>name</i>.
     *
     * @param name the failing name.
     */
    public NameException(String name) {
        // Concatenation writes a null name as "null" in the message, while getName still returns
        // null.
        super(encodedStrings[1] + name + encodedStrings[0]);

        this.name = name;
    }

    /**
     * Retrieves the failing name.
     */
    public String getName() {
        return name;
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        // Only a one-character input is altered; empty input stays empty.
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        // Keys repeat every five characters, so index 5 reuses the case 0 key, 25.
        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 25;
                    break;
                case 1:
                    k = 76;
                    break;
                case 2:
                    k = 23;
                    break;
                case 3:
                    k = 21;
                    break;
                default:
                    k = 68;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
