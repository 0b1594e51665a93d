/*
 * Holds an int limit, with DEFAULT_VALUE 1000 returned while the stored value is not positive;
 * setValue reports with messages[1] and toString returns messages[0].
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionDownloadsServiceDescriptor  implements ServiceDescriptor {
    public static final int    DEFAULT_VALUE = 1000;

    private int    value;

    private static final String[] messages = {decodeText(toXorChars("")),
            decodeText(toXorChars(""))};

    public MaxSessionDownloadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionDownloadsServiceDescriptor() {
    }

    /**
     * Returns the stored value only when positive, otherwise 1000, as after the no-argument
     * constructor leaves it at 0.
     */
    public int getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        // Assert.greater checks the int, widened to long, against 0L.
        Assert.greater(value, 0L, messages[1]);
        this.value = value;
    }

        private static char[] toXorChars(String value) {
        char[] charArray = value.toCharArray();

        if (charArray.length == 1) {
            final int charCode = (int) '[';

            charArray[0] = (char) (charArray[0] ^ charCode);
        }

        return charArray;
    }

    // Reverses the position-keyed XOR applied to the hidden string constants
    private static String decodeText(char[] text) {
        int length = text.length;
        char[] data = text;

        for(int i = 0; length > i; ++i) {
            // Each char is XORed in place with the key char at i % 5.
            data[i] = (char) (data[i] ^ "pa)Z[".charAt(i % 5));
        }

        return new String(data).intern();
    }

    public String toString() {
        return messages[0];
    }
}
