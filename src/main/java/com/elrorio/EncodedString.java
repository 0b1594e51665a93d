/*
 * Wraps a string normalized by PathUtil and renders it after a fixed prefix. The prefix is built
 * once at class load by the same character-XOR routine used by the other classes in this package.
 */
package com.elrorio;

public class EncodedString {
    private String value;

    private static final String prefix = decodeString(decodeChars(""));

    public EncodedString(String value) {
        // Normalizing in the constructor means getValue and toString always return the normalized
        // form.
        this.value = PathUtil.normalize(value);
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(prefix);
        buf.append(value);
        return buf.toString();
    }
    
    /**
     * Only single-character input gets the extra XOR.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 87;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            chars[i] ^= (i%5 == 0 ? 0x48 : i%5 == 1 ? 0x45 : i%5 == 2 ? 0x78 : i%5 == 3 ? 0x60 : 0x57);
        }        
        return new String(chars).intern();
    }
}
