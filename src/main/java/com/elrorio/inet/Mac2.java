package com.elrorio.inet;

import java.io.OutputStream;

/**
 * Compression of the secure shell transport in one direction: it passes a packet's payload through
 * to a stream, compressed or decompressed.
 */
public interface Mac2 {

    /**
     * Only data from offset up to offset plus length is used, and the result goes to out.
     */
    void writeBytes(byte[] data, int offset, int length, OutputStream out);
}
