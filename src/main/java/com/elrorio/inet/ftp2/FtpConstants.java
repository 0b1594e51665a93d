/*
 * Protocol constants: the space character as a string, char and byte, the CR LF bytes that end
 * every line CommandCodec sends and reads, and two names built during class initialization by the
 * private helpers.
 */
package com.elrorio.inet.ftp2;

public final class FtpConstants {

    public static final String SPACE_STRING = " ";
    public static final char SPACE_CHAR = ' ';
    public static final byte SPACE_BYTE = SPACE_CHAR;

    public static final String CHARSET_NAME = decodeString(decodeChars(""));
    public static final byte[] CRLF = { 13, 10 };
    public static final String ENCODING_NAME = decodeString(decodeChars(""));

    private FtpConstants() { }

    private static char[] decodeChars(final String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length == 1) {
            decoded[0] = (char)(decoded[0] ^ 65);
        }
        return decoded;
    }

    /**
     * XORs each char with a mask that cycles by index mod 5; decodeChars has already XORed a lone
     * char with 65.
     */
    private static String decodeString(char[] encoded) {
        for (int i = 0, length; i < (length = encoded.length); ++i) {
            encoded[i] ^= (char)(i % 5 == 0 ? 126 : i % 5 == 1 ? 12 : i % 5 == 2 ? 38 : i % 5 == 3 ? 40 : 65);
        }
        return new String(encoded).intern();
    }

}
