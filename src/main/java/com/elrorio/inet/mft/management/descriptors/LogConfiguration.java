/*
 * Holds a single verbose flag that can be set directly, copied from another instance, or copied
 * and then overridden by a map entry found under the VERBOSE key.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration {
    public static final String         VERBOSE = decodeText(toXorChars(""));
    private             boolean        verbose;

    public LogConfiguration(boolean verbose) {
        setVerbose(verbose);
    }

    public LogConfiguration(LogConfiguration logConfiguration) {
        this(logConfiguration.getVerbose());
    }

    /**
     * The source is copied first, then a Boolean stored under VERBOSE overrides it; a null map or
     * missing key keeps the copied flag, and a non-Boolean value throws ClassCastException.
     */
    public LogConfiguration(LogConfiguration logConfiguration, Map data)  {
        this(logConfiguration);
        if (data == null) return;
        Boolean verbose = (Boolean) data.get(VERBOSE);
        if (verbose != null) setVerbose(verbose);
    }

    /**
     * Leaves verbose at Java's default of false.
     */
    public LogConfiguration() {
    }

    public boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

        private static char[] toXorChars(String value) {
        char[] charArray = value.toCharArray();

        if (charArray.length == 1) {
            final int charCode = 0x15;

            charArray[0] = (char) (charArray[0] ^ charCode);
        }

        return charArray;
    }

    // Reverses the position-keyed XOR applied to the hidden string constants
    private static String decodeText(char[] text) {
        int length = text.length;
        char[] data = text;

        // Writes back into the caller's array, cycling through the five key chars by i % 5.
        for(int i = 0; length > i; ++i) {
            data[i] = (char) (data[i] ^ "\u001cP:@\u0015".charAt(i % 5));
        }

        return new String(data).intern();
    }

}
