/*
 * Filename filter that accepts directory entries by a fixed name suffix, for picking out log files
 * from a directory listing.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {

    private LogFileFilter() {
    }

    /**
     * The directory argument is ignored; the test is a case-sensitive endsWith on the name alone.
     */
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }

    /**
     * The owner argument is not stored or used; this constructor only delegates to the private
     * no-argument one.
     */
    LogFileFilter(FileAuditLog owner) {
        this();
    }

    private static final String suffix;
    static {
        suffix = decodeString(unpackChars(""));

    }

    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x72;
        return buffer;
    }

    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x58;
                    break;
                case 0x1:
                    value = 0x5;
                    break;
                case 0x2:
                    value = 0x16;
                    break;
                case 0x3:
                    value = 0x51;
                    break;
                default:
                    value = 0x72;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
