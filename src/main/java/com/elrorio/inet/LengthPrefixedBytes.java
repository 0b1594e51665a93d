/*
 * Reads and writes byte arrays behind a two-byte big-endian length that counts bits, not bytes. On
 * read the bit count is rounded up to whole bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LengthPrefixedBytes {

    private LengthPrefixedBytes() {

    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        int high = inputStream.read();
        int low = inputStream.read();

        // read returns -1 at end of stream, and ORing the two values is negative if either is -1.
        if ((high | low) < 0) {
            throw new EOFException();
        } else {
            // For example, high 0 and low 12 give 12 bits, and (12 + 7) / 8 = 2 bytes. The largest
            // count, 65535, gives 8192 bytes.
            byte[] bytes = new byte[(((high << 8 | low) + 7) / 8)];
            IOTools.read(bytes, 0, bytes.length, inputStream);
            return bytes;
        }
    }

    public static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
        // Only the low 16 bits of this count reach the stream. The byte count must therefore stay
        // at or below 8191 for the length to read back correctly.
        int bitLength = bytes.length * 8;
        outputStream.write(bitLength >>> 8 & 255);
        outputStream.write(bitLength & 255);
        outputStream.write(bytes);
    }
}
