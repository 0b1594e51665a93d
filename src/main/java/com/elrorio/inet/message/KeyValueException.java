package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

/**
 * <b>KeyValueException</b> - Exception carrying a key and a value.
 */
public class KeyValueException extends ProtocolException {

    private String key;

    private String value;

    private static final String[] encodedStrings = new String[] {

                                                                 decodeXor(toXorChars("")),
                                                                 decodeXor(toXorChars("")) };

    /**
     * Creates a <i>KeyValueException</i> with the given name and value.
     *
     * @param name  the key
     * @param value the value
     */
    public KeyValueException(String name, String value) {
        super(encodedStrings[0] + name + encodedStrings[1] + value);

        this.key = name;
        this.value = value;
    }

    /**
     * Retrieves the key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Retrieves the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 74;
                    break;
                case 1:
                    k = 60;
                    break;
                case 2:
                    k = 89;
                    break;
                case 3:
                    k = 42;
                    break;
                default:
                    k = 102;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
