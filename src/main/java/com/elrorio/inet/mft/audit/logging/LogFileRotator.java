/*
 * Base for log rotation policies: it holds the log directory and names new log files, while
 * subclasses decide through shouldRotate when the current file is finished. newLogFile formats the
 * current time with one pattern and appends a second fixed string, placing the result in the
 * directory given at construction.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LogFileRotator implements LogFileStrategy {

    public static int sequence = 0;
    private final String directory;

    protected LogFileRotator(String directory) {
        // Rejects any directory string that Assert.isValidString does not accept, so every rotator
        // has a directory to place files in.
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Creates a File object only; nothing is written to disk here. A new SimpleDateFormat is made
     * per call because that class is not safe to share between threads. Two calls within the same
     * formatted time unit yield the same path.
     */
    public File newLogFile() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(formats[1]);
        String dateText = dateFormat.format(new Date());
        return new File(directory, new StringBuffer().append(dateText).append(formats[0]).toString());
    }

    /**
     * formats[0] is appended after the date and formats[1] is the date pattern; newLogFile depends
     * on this order.
     */
    private static final String[] formats;
    static {
        formats = new String[] { decodeString(unpackChars("")), decodeString(unpackChars("")) };

    }

    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x7f;
        return buffer;
    }

    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x62;
                    break;
                case 0x1:
                    value = 0x45;
                    break;
                case 0x2:
                    value = 0x60;
                    break;
                case 0x3:
                    value = 0x63;
                    break;
                default:
                    value = 0x7f;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
