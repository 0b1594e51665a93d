/*
 * Adapts a Buffer to InputStream by forwarding reads, the unread count and close to it, so reading
 * advances the buffer's own read index.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the unread bytes of a {@link Buffer}. Closing the stream closes the buffer.
 */
public class BufferInputStream extends InputStream {

    private final Buffer buffer;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int read() throws IOException {
        return buffer.read();
    }

    public int read(byte[] buff, int pos, int count) throws IOException {
        // InputStream expects 0 for a zero-length read, but the buffer answers -1 once every
        // written byte has been read.
        if (count == 0) {
            return 0;
        }
        return buffer.read(buff, pos, count);
    }

    public int available() {
        // Clamped because the buffer counts in long, and a plain cast of a count above
        // Integer.MAX_VALUE would wrap.
        return (int) Math.min(buffer.available(), Integer.MAX_VALUE);
    }

    public void close() {
        buffer.close();
    }
}
