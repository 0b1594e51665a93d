package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

/**
 * <b>PathException</b> - Exception carrying a failing path.
 */
public class PathException extends ProtocolException {

    private String path;

    private static final String encodedString = decodeXor(toXorChars(""));

    /**
     * Creates a <i>PathException</i> with the given <i>path</i>.
     *
     * @param path the path at which the failure occurred.
     */
    public PathException(String path) {
        super(encodedString + path);

        this.path = path;
    }

    /**
     * Retrieves the path at which this failure occurred.
     */
    public String getPath() {
        return path;
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 22;
                    break;
                case 1:
                    k = 49;
                    break;
                case 2:
                    k = 120;
                    break;
                case 3:
                    k = 83;
                    break;
                default:
                    k = 74;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
