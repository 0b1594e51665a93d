/*
 * Formats a byte count as a number in a 1024-based unit. Measurement.create picks the largest unit
 * not exceeding the value's magnitude, and format divides by that unit's factor and renders the
 * result with a DecimalFormat pattern made of a prefix, a space and the unit text. equalize lets
 * several values share one unit chosen from their maximum.
 */
package com.elrorio.util;

import java.text.DecimalFormat;

public class ByteFormat {

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
        };

    public static String format(double d) {
        ByteFormat.Measurement bytesMeasurement = ByteFormat.Measurement.create(d);
        // Plain bytes get one pattern prefix and every larger unit gets the other, so byte counts
        // and scaled values can be rendered differently.
        final String prefix = (bytesMeasurement.factor == 1L) ?
                strings[0] : strings[1];
        DecimalFormat df = new DecimalFormat(prefix + " " + bytesMeasurement.unit);
        return df.format(d / bytesMeasurement.factor);
    }

    /**
     * Same as format(double) but with the caller supplying the pattern prefix for every unit.
     */
    public static String format(double d, String prefix) {
        ByteFormat.Measurement bytesMeasurement = ByteFormat.Measurement.create(d);
        DecimalFormat df = new DecimalFormat(prefix + " " + bytesMeasurement.unit );
        return df.format(d / bytesMeasurement.factor);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 4;
        return chars;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, j = s.length; i < j; i++)
            s[i] ^= ((char[])new char[] { 94, 118, 117, 10, 4 })[i % 5];
        return new String(s).intern();
    }

    public final static class Measurement{

        private static final long BYTE_FACTOR = 1L;
        private static final long KILOBYTE = 1024L;
        private static final long MEGABYTE = KILOBYTE * KILOBYTE;
        private static final long GIGABYTE = MEGABYTE * KILOBYTE;
        private static final long TERABYTE = GIGABYTE * KILOBYTE;

        private final static String BYTE_STR = decodeString(xorChars(""));
        private final static String KILOBYTE_STR = decodeString(xorChars(""));
        private final static String MEGABYTE_STR = decodeString(xorChars(""));
        private final static String GIGABYTE_STR = decodeString(xorChars(""));
        private final static String TERABYTE_STR = decodeString(xorChars(""));



        /**
         * The unit is chosen by magnitude, so -2048 gives kilobytes. Example: 3145728 is at least
         * MEGABYTE (1048576) and below GIGABYTE, so the value formatted is 3.0.
         */
        public static ByteFormat.Measurement create(double d) {
            double absolute_d = Math.abs(d);
            if (0.0 <= absolute_d && absolute_d < KILOBYTE) {
                return new ByteFormat.Measurement(BYTE_FACTOR, BYTE_STR);
            }
            if (KILOBYTE <= absolute_d && absolute_d < MEGABYTE) {
                return new ByteFormat.Measurement(KILOBYTE, KILOBYTE_STR);
            }
            if (MEGABYTE <= absolute_d && absolute_d < GIGABYTE) {
                return new ByteFormat.Measurement(MEGABYTE, MEGABYTE_STR);
            }
            if (GIGABYTE <= absolute_d && absolute_d < TERABYTE) {
                return new ByteFormat.Measurement(GIGABYTE, GIGABYTE_STR);
            }

           // Anything at or above TERABYTE lands here, as do NaN and infinities, since every
           // comparison above is false for NaN and infinities fail each upper bound.
           return new ByteFormat.Measurement(TERABYTE, TERABYTE_STR);
        }

        /**
         * Rescales the array in place. Example: {2048, 512} has maximum 2048, which selects
         * KILOBYTE and leaves {2.0, 0.5}.
         */
        public static ByteFormat.Measurement equalize(double[] values) {
            ByteFormat.Measurement measurement = create(max(values));
            for (int i = 0; i < values.length; i++) {
                values[i] /= measurement.factor;
            }
            return measurement;
        }

        private static double max(double [] values) {
            // Starts from the smallest positive double and compares signed values, so an empty or
            // all-negative array yields a tiny positive maximum and thus plain bytes.
            double max = Double.MIN_VALUE;
            for (int i = 0; i < values.length; i++) {
                max = Math.max(values[i], max);
            }
            return max;
        }

        public final long factor;
        public final String unit;

        private Measurement(long factor, String unit) {
            this.factor = factor;
            this.unit = unit;
        }

        private static char[] xorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x22;
            return chars;
        }

        private static String decodeString(char[] s) {
            for (int i = 0, j = s.length; i < j; i++)
                s[i] ^= ((char[])new char[] { 111, 113, 115, 72, 34 })[i % 5];
            return new String(s).intern();
        }
    }
}
