package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

/**
 * <b>PositionException</b> - Exception carrying a position and a size.
 */
public class PositionException extends ProtocolException {

    private final int column;

    private final int row;

    private static final String[] encodedStrings = new String[] {

                                                                 decodeXor(toXorChars("")),
                                                                 decodeXor(toXorChars("")) };

    /**
     * Creates a <i>PositionException</i> whose message is built from the given
     * values.
     *
     * @param position  the position at which the failure occurred.
     * @param arraySize the size at which the failure occurred.
     */
    public PositionException(int position, int arraySize) {
        super(encodedStrings[0] + position + encodedStrings[1] + arraySize);

        this.column = position;
        this.row = arraySize;
    }

    /**
     * Creates a <i>PositionException</i> with the given <i>message</i>,
     * <i>position</i> and size.
     *
     * @param message   the failure message.
     * @param position  the position at which the failure occurred.
     * @param arraySize the size at which the failure occurred.
     */
    public PositionException(String message, int position, int arraySize) {
        super(message);

        this.column = position;
        this.row = arraySize;
    }

    /**
     * Retrieves the position at which this failure occurred.
     */
    public int getLine() {
        return column;
    }

    /**
     * Retrieves the size at which this failure occurred.
     */
    public int getRow() {
        return row;
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 35;
                    break;
                case 1:
                    k = 62;
                    break;
                case 2:
                    k = 81;
                    break;
                case 3:
                    k = 101;
                    break;
                default:
                    k = 117;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
