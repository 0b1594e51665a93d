/*
 * Rotation policy that ends a log file once it grows past a byte limit fixed at construction.
 * Directory handling and new file names come from LogFileRotator.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;

public final class SizeLogRotator extends LogFileRotator {

    private final long maxSize;

    public SizeLogRotator(String directory, long maxSize) {
        super(directory);
        // Only a limit above zero passes, so shouldRotate always compares against a positive size.
        Assert.greater(maxSize, 0L, boundsMessage);
        this.maxSize = maxSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * The test is strictly greater: with maxSize 1000, a 1000-byte file stays and a 1001-byte file
     * rotates. File.length returns 0 for a file that does not exist, so a missing file never
     * rotates.
     */
    public boolean shouldRotate(File currentFile) {
        return currentFile.length() > maxSize;
    }

    private static final String boundsMessage;
    static {
        boundsMessage = decodeString(unpackChars(""));

    }

    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0xf;
        return buffer;
    }

    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x44;
                    break;
                case 0x1:
                    value = 0x4f;
                    break;
                case 0x2:
                    value = 0x2;
                    break;
                case 0x3:
                    value = 0x50;
                    break;
                default:
                    value = 0xf;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
