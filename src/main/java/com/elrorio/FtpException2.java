/*
 * Checked exception whose message is a fixed prefix followed by the given text, while getReason
 * returns the text alone.
 */
package com.elrorio;

public class FtpException2 extends java.lang.Exception {
    private String message;

    public static int counter = 0;
    /**
     * Built once when the class loads, by the same position-keyed XOR as the helpers below.
     */
    private static final String prefix = decodeXor(toCharsXor(""));

    public FtpException2( String msg ) {
        super(prefix +msg);
        message = msg;
    }

    /**
     * Returns the text without the prefix that getMessage includes.
     */
    public String getReason() {
        return message;
    }


    /**
     * Only a single-character input is changed, XORed with 24.
     */
    private static char[] toCharsXor(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] ^= 24;
        }
        return value;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 (18, 16, 125, 97,
     * 24) and interns the result.
     */
    private static String decodeXor(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    value[i] ^= 18;
                    break;
                case 1:
                    value[i] ^= 16;
                    break;
                case 2:
                    value[i] ^= 125;
                    break;
                case 3:
                    value[i] ^= 97;
                    break;
                default:
                    value[i] ^= 24;
                    break;
            }
        }
        return new String(value).intern();
    }
}
