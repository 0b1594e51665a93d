/*
 * A keyed command whose third argument is always the class-wide defaultBytes. The String
 * constructor encodes name and value with the same key that built defaultBytes and then delegates
 * to the byte constructor.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

public final class DefaultSession extends KeyedCommand {

    public static final String defaultText;
    public static final byte[] defaultBytes;
    /**
     * Static initializers run in textual order, so key is set before the static block below uses
     * it to encode defaultBytes.
     */
    private static final String key = decodeString(toXorChars(""));

    static {
        defaultText = decodeString(toXorChars(""));
        defaultBytes = StringTools.encode(defaultText, key);
    }

    public DefaultSession(Session session, byte[] name, byte[] value) {
        super(session, name, value, defaultBytes);
    }

    public DefaultSession(Session session, String name, String value) {
        this(session, StringTools.encode(name, key), StringTools.encode(value, key));
    }

    /**
     * Only a one-character input is changed, by XOR with 'S'; empty or longer inputs pass through
     * untouched.
     */
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'S';
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char[] chars) {
        // The key character is chosen by index modulo 5, so it repeats every five characters, and
        // the result is interned.
        var j = 0;
        for (int len = chars.length; len > j; j++) {
            switch (j % 5) {
                case 0:
                    chars[j] ^= 'f';
                    break;
                case 1:
                    chars[j] ^= 'G';
                    break;
                case 2:
                    chars[j] ^= '|';
                    break;
                case 3:
                    chars[j] ^= '<';
                    break;
                default:
                    chars[j] ^= 'S';
                    break;
            }
        }
        return new String(chars).intern();
    }

}
