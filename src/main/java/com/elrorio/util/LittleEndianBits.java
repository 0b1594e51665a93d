/*
 * Packs 32-bit ints into four bytes, least significant first, and reads them back, so putInt
 * followed by getInt at the same offset returns the value.
 */
package com.elrorio.util;

/**
 * Reads and writes integral values in little endian byte order.
 */
public final class LittleEndianBits {

    private LittleEndianBits() {
    }

    public static int getInt(byte[] data, int offset) {
        // Without & 0xff, a byte such as 0x80 would sign-extend to 0xFFFFFF80 and overwrite the
        // higher bytes.
        return (data[offset] & 0xff)
            | ((data[offset + 1] & 0xff) << 8)
            | ((data[offset + 2] & 0xff) << 16)
            | ((data[offset + 3] & 0xff) << 24);
    }

    public static void putInt(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
        data[offset + 2] = (byte) (value >>> 16);
        data[offset + 3] = (byte) (value >>> 24);
    }
}
