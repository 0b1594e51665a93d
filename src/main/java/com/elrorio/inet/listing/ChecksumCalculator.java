package com.elrorio.inet.listing;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Computes the CRC-32 checksum of a stream, the value FTP servers report for
 * a file's checksum.
 */
public class ChecksumCalculator {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Reads up to <code>length</code> bytes of the stream and returns their
     * CRC-32 value.
     */
    public long calculate(InputStream input, long length) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[BUFFER_SIZE];
        long remaining = length;
        while (remaining > 0) {
            // Never asks for more than remaining, so bytes past length stay unread. The minimum is
            // at most 8192, so the int cast never truncates.
            int count = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            // A stream shorter than length ends the loop early, and the CRC then covers only the
            // bytes read.
            if (count == -1)
                break;
            crc.update(buffer, 0, count);
            remaining -= count;
        }
        return crc.getValue();
    }
}
