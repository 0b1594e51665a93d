/*
 * Accepts a file name only when it starts with one decoded affix and ends with the other, as a
 * FilenameFilter for directory listings. Both affixes are decoded once, when the class loads.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

final class ConfigFileFilter implements FilenameFilter {

    /**
     * Index 1 is the required prefix and index 0 the required suffix, matching how accept reads
     * them.
     */
    private static final String[] affixes = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};


    public boolean accept(File parent, String file) {

        return file.startsWith(affixes[1]) && file.endsWith(affixes[0]);
    }

    // Decoding of the masked string constants

    private static char[] toXorChars(String s) {

        char[] charArray = s.toCharArray();
        // Only a one-character input is XORed with 'w' here; longer inputs pass through unchanged.
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 'w');
        }
        return charArray;
    }

    private static String decodeString(char[] chars) {

        int i = 0;
        for (int length = chars.length; i < length; i++) {
            // Each char is XORed with a key that repeats every five positions, so index 7 uses 70.
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0:
                    yield 68;
                case 1:
                    yield 34;
                case 2:
                    yield 70;
                case 3:
                    yield 112;
                default:
                    yield 119;
            });
        }
        return new String(chars).intern();
    }
}
