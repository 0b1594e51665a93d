/*
 * OutputStream adapter that forwards each single-byte and ranged write to a Buffer, which must be
 * non-null when given to the constructor. getBuffer returns that buffer, so its contents can be
 * read back.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class BufferOutputStream extends OutputStream {
    private final Buffer buffer;
    /**
     * Static and mutable, so it is shared by every instance and thread. MemoryBuffer writes it,
     * and MemoryBuffer and AdaptiveBuffer read it.
     */
    public static int writeCount = 0;

    public BufferOutputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public void write(int octet) throws IOException {
        buffer.write(octet);
    }

    /**
     * OutputStream's write(byte[]) routes through this overload.
     */
    public void write(byte[] buff, int pos, int count) throws IOException {
        buffer.write(buff, pos, count);
    }
}
