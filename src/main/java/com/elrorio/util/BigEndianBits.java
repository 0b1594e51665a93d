package com.elrorio.util;

/**
 * Reads and writes integral values in big endian (network) byte order.
 */
public final class BigEndianBits {

    private BigEndianBits() {
    }

    public static int getInt(byte[] data, int offset) {
        // Masking with 0xff keeps a negative byte from sign-extending over the higher bytes.
        return ((data[offset] & 0xff) << 24)
            | ((data[offset + 1] & 0xff) << 16)
            | ((data[offset + 2] & 0xff) << 8)
            | (data[offset + 3] & 0xff);
    }

    public static long getLong(byte[] data, int offset) {
        // The low half must be masked. For bytes 00 00 00 01 80 00 00 00 the low int is negative,
        // and unmasked it would set all 32 high bits; the masked result is 0x0000000180000000.
        return ((long) getInt(data, offset) << 32) | (getInt(data, offset + 4) & 0xffffffffL);
    }

    public static void putInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    public static void putLong(long value, byte[] data, int offset) {
        putInt((int) (value >>> 32), data, offset);
        putInt((int) value, data, offset + 4);
    }
}
