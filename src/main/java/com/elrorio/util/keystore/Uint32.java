/*
 * Converts between a long holding an unsigned 32-bit value and its four-byte big-endian form, as
 * read for the length prefixes of SSH key encodings.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads unsigned 32-bit values as four bytes, most significant first.
 */
final class Uint32 {

    public static void writeValue(long value, OutputStream out) throws IOException {
        // Only the low 32 bits of value are written; any higher bits are dropped.
        out.write((int) (value >>> 24) & 0xff);
        out.write((int) (value >>> 16) & 0xff);
        out.write((int) (value >>> 8) & 0xff);
        out.write((int) value & 0xff);
    }

    public static long readValue(InputStream in) throws IOException {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Accumulating in a long keeps values above 2^31 positive. For example, the bytes 00
            // 00 01 00 give 256.
            value = (value << 8) | IOTools.read(in);
        }
        return value;
    }

    private Uint32() {
    }

}
