package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxUploadsServiceDescriptor  implements ServiceDescriptor {
    public static final long DEFAULT_VALUE  = 100 * 1024 * 1024;     // 100Mb
    public static final long DEFAULT_PERIOD = 10 * 24 * 3600 * 1000; // 10 days in milliseconds

    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;

    private static final String[] messages = {decodeText(toXorChars("")), decodeText(toXorChars(""))};

    public MaxUploadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxUploadsServiceDescriptor(long value, long resetPeriod) {
        this(value, resetPeriod, 0, 0);
    }

    public MaxUploadsServiceDescriptor() {
    }

    public long getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, messages[0]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, messages[0]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, messages[0]);
        this.nextResetTime = nextResetTime;
    }

    public String toString() {
        return messages[1];
    }

        private static char[] toXorChars(String value) {
        char[] charArray = value.toCharArray();

        if (charArray.length == 1) {
            final int charCode = (int) '\'';

            charArray[0] = (char) (charArray[0] ^ charCode);
        }

        return charArray;
    }

    // Reverses the position-keyed XOR applied to the hidden string constants
    private static String decodeText(char[] text) {
        int length = text.length;
        char[] data = text;

        for(int i = 0; length > i; ++i) {
            data[i] = (char) (data[i] ^ "\\\u0003R/'".charAt(i % 5));
        }

        return new String(data).intern();
    }
}
