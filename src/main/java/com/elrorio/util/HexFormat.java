/*
 * Converts bytes to and from hexadecimal text. Each formatData overload leads to the four-argument
 * one, which checks the range and writes two digits for each byte, with the separator only between
 * bytes. parseData reads pairs of digits back and skips spaces and colons between pairs. The
 * instance methods pass straight to the static ones, so the class can stand in wherever a
 * BinaryDataFormat is wanted.
 */
package com.elrorio.util;

/**
 * Hexadecimal text form of binary data: two lower case digits a byte, bytes separated by
 * a separator (a space unless given).
 */
public final class HexFormat implements BinaryDataFormat {

    public static final String DEFAULT_SEPARATOR = " ";

    private static final char[] DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String formatData(byte[] data) {
        Assert.notNull(data);
        return formatData(data, 0, data.length, DEFAULT_SEPARATOR);
    }

    public static String formatData(byte[] data, String separator) {
        Assert.notNull(data);
        return formatData(data, 0, data.length, separator);
    }

    public static String formatData(byte[] data, int offset, int length) {
        return formatData(data, offset, length, DEFAULT_SEPARATOR);
    }

    public static String formatData(byte[] data, int offset, int length, String separator) {
        Assert.isValidArray(data, offset, length);
        Assert.notNull(separator);
        // The buffer holds two digits and one separator per byte, which is one separator more than
        // is written: 3 bytes with " " reserve 9 chars for "0a 1b 2c" (8).
        StringBuffer buffer = new StringBuffer(length * (2 + separator.length()));
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                buffer.append(separator);
            }
            // The mask removes the sign bits that a negative byte carries into the shift. For
            // (byte) 0xF3, the shift gives -1, and masking turns it into 15, so the digits are 'f'
            // and '3'.
            buffer.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
        }
        return buffer.toString();
    }

    /**
     * Parses hexadecimal digits in pairs; white space and ':' between the pairs are skipped.
     *
     * @throws IllegalArgumentException on any other character or an odd number of digits
     */
    public static byte[] parseData(String data) {
        Assert.notNull(data);
        // This is an upper bound, since every byte needs two characters. Separators make the real
        // count smaller, so the array is trimmed to count at the end.
        byte[] result = new byte[data.length() / 2];
        int count = 0;
        int high = -1;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            // Separators are skipped only between pairs. One inside a pair, as in "a b", reaches
            // Character.digit and fails.
            if (high == -1 && (Character.isWhitespace(c) || c == ':')) {
                continue;
            }
            int digit = Character.digit(c, 16);
            // Character.digit accepts both cases, so "AB" and "ab" each parse to a single byte of
            // 171.
            Assert.isTrue(digit >= 0, "not a hexadecimal digit at " + i);
            if (high == -1) {
                high = digit;
            } else {
                result[count++] = (byte) ((high << 4) | digit);
                high = -1;
            }
        }
        // A lone trailing digit, as in "abc", leaves high set and fails here instead of being
        // dropped.
        Assert.isTrue(high == -1, "odd number of hexadecimal digits");
        byte[] bytes = new byte[count];
        System.arraycopy(result, 0, bytes, 0, count);
        return bytes;
    }

    public String format(byte[] data) {
        return formatData(data);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length);
    }

    public byte[] parse(String data) {
        return parseData(data);
    }
}
