package com.elrorio.util;

import java.text.DecimalFormat;

public class ByteFormat {

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
        };

    public static String format(double d) {
        ByteFormat$Measurement bytesMeasurement = ByteFormat$Measurement.create(d);
        final String prefix = (bytesMeasurement.factor == 1L) ?
                strings[0] : strings[1];
        DecimalFormat df = new DecimalFormat(prefix + " " + bytesMeasurement.unit);
        return df.format(d / bytesMeasurement.factor);
    }

    public static String format(double d, String prefix) {
        ByteFormat$Measurement bytesMeasurement = ByteFormat$Measurement.create(d);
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
}
