/*
 * Rotation policy that starts a new log file once a calendar month has passed since the date read
 * from the current file's name. Directory handling and new file names come from LogFileRotator;
 * this class only decides when to rotate.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MonthlyLogRotator extends LogFileRotator {

    public MonthlyLogRotator(String directory) {
        super(directory);
    }

    /**
     * Parses the name with dateFormat, adds one month and compares with now. Calendar clamps the
     * day, so a name parsing to 31 January becomes the last day of February, and rotation starts
     * after that. A name that fails to parse returns false, so that file is never rotated by this
     * policy.
     */
    public boolean shouldRotate(File currentFile) {
        try {
            Calendar parsedDate = GregorianCalendar.getInstance();
            parsedDate.setTime(new SimpleDateFormat(dateFormat).parse(currentFile.getName()));
            parsedDate.add(Calendar.MONTH, 1);
            return GregorianCalendar.getInstance().after(parsedDate);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * SimpleDateFormat pattern used to read the date back out of a log file name.
     */
    private static final String dateFormat;
    static {
        dateFormat = decodeString(unpackChars(""));

    }

    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x53;
        return buffer;
    }

    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x4c;
                    break;
                case 0x1:
                    value = 0x5;
                    break;
                case 0x2:
                    value = 0x41;
                    break;
                case 0x3:
                    value = 0x3f;
                    break;
                default:
                    value = 0x53;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
