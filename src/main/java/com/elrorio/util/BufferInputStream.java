package com.elrorio.util;

import java.io.InputStream;

/**
 * Reads the bytes of a {@link Buffer}, from its start up to its current length.
 */
public class BufferInputStream extends InputStream {

    private Buffer buffer;
    private int index;

    public BufferInputStream(Buffer buffer) {
        setBuffer(buffer);
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public void setBuffer(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
        reset();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // The index may equal the length, meaning every byte has been read.
        Assert.inRangeInclusive(index, 0L, buffer.getLength());
        this.index = index;
    }

    public void reset() {
        index = 0;
    }

    public int available() {
        // Clamped at zero should the index exceed the buffer's current length.
        return Math.max(0, buffer.getLength() - index);
    }

    public int read() {
        if (index >= buffer.getLength()) {
            return -1;
        }
        // Masking yields 0 to 255, so a 0xFF byte is not mistaken for the end marker -1.
        return buffer.getBuffer()[index++] & 0xFF;
    }

    public int read(byte[] data, int offset, int length) {
        Assert.isValidArray(data, offset, length);
        // A zero-length request answers 0 even at the end, as InputStream requires.
        if (length == 0) {
            return 0;
        }
        int count = Math.min(length, available());
        if (count == 0) {
            return -1;
        }
        System.arraycopy(buffer.getBuffer(), index, data, offset, count);
        index += count;
        return count;
    }

    public long skip(long n) {
        // A negative n skips nothing, and the skip never goes past the available bytes.
        int count = (int) Math.max(0, Math.min(n, available()));
        index += count;
        return count;
    }
}
