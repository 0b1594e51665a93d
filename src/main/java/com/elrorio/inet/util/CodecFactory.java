/*
 * Static lookup that maps a codec name, ignoring case, to a new Base64, QuotedPrintable or
 * Uuencode instance by comparing it with three names built at class load. A null or unmatched name
 * yields null.
 */
package com.elrorio.inet.util;

public class CodecFactory {
    private static final String[] names = {decryptString(toScrambledChars("")), decryptString(toScrambledChars("")), decryptString(toScrambledChars(""))};

    private CodecFactory() {
    }

    /**
     * The name is lower-cased first, so it is compared in lower case; the branches are tried in
     * order names[2], names[1], names[0], and each call creates a fresh codec instead of sharing
     * one.
     */
    public static Codec getCodec(String type) {
        if(type == null)
            return null;
        type = type.toLowerCase();
        Codec codec = null;
        if(type.equals(names[2]))
            codec = new Base64();
        else
        if(type.equals(names[1]))
            codec = new QuotedPrintable();
        else
        if(type.equals(names[0]))
            codec = new Uuencode();
        else
        if(type.equals(""))
            codec = new Base64();
        else
        if(type.equals(""))
            codec = new QuotedPrintable();
        return codec;
    }

    /**
     * A single character is XORed with a constant; otherwise the char array is returned as is.
     */
    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x2d;
        return chars;
    }

	/**
	 * Each character is XORed with a key chosen by its index mod 5, so index 3 uses the case 3
	 * key, before the string is interned.
	 */
	private static String decryptString(char chars[]) {
        int i = chars.length;
        char buffer[] = chars;
        for(int j = 0; i > j; j++) {
            char c = buffer[j];
            char key;
            switch(j % 5) {
            default:
                key = '-';
                break;

            case 0:
                key = 'm';
                break;

            case 1:
                key = 'F';
                break;

            case 2:
                key = ')';
                break;

            case 3:
                key = 'F';
                break;
            }
            buffer[j] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
    }
}
