/*
 * Keeps a long limit that is set only through a positive-value check, with getValue returning
 * DEFAULT_VALUE while nothing positive is stored; toString yields messages[1].
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileUploadSizeServiceDescriptor implements ServiceDescriptor {
    public static final long DEFAULT_VALUE = 10 * 1024 * 1024; // 10Mb

    private long value;

    private static final String[] messages = {decodeText(toXorChars("")),
            decodeText(toXorChars(""))};

    public MaxFileUploadSizeServiceDescriptor(long value) {
        setValue(value);
    }

    /**
     * Leaves value at 0, so getValue yields the default.
     */
    public MaxFileUploadSizeServiceDescriptor() {
    }

    public long getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

        private static char[] toXorChars(String value) {
        char[] charArray = value.toCharArray();

        // A one-char input is XORed with charCode; inputs of other lengths are returned unchanged.
        if (charArray.length == 1) {
            final int charCode = (int) ']';

            charArray[0] = (char) (charArray[0] ^ charCode);
        }

        return charArray;
    }

    // Reverses the position-keyed XOR applied to the hidden string constants
    private static String decodeText(char[] text) {
        int length = text.length;
        char[] data = text;

        // Modifies the array in place, taking the key char at i % 5.
        for(int i = 0; length > i; ++i) {
            data[i] = (char) (data[i] ^ "p`G\u0019]".charAt(i % 5));
        }

        return new String(data).intern();
    }

    public String toString() {
        return messages[1];
    }
}
