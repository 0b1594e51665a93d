/*
 * Describes the statistics service only through its text form. toString returns one fixed string,
 * decoded once when the class loads, and instances keep no state of their own.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {
    private static final String text = decode(unmask(""));

    public String toString() {
        return text;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed before decode applies its position-dependent XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is chosen by the index mod 5, so positions 0, 5 and 10 use the same key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 78; break;
                case 1: key = 35; break;
                case 2: key = 104; break;
                case 3: key = 13; break;
                default: key = 70; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
