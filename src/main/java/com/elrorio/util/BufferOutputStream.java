/*
 * Adapts a Buffer to OutputStream by writing at its own cursor through Buffer.set rather than
 * appending. A single-byte write overwrites in place or appends at the end, while an array write
 * also cuts the buffer off right after the written bytes.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.OutputStream;

public class BufferOutputStream extends OutputStream {

    private Buffer buffer;
    private int index;

    private static final String message = decodeString(xorChars(""));

    public BufferOutputStream(Buffer buffer) {
        setBuffer(buffer);
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public void setBuffer(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
        // A new buffer always starts writing at position 0.
        reset();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the lower bound is checked here; a cursor past the buffer's length meets the range
     * check in Buffer.set on the next write.
     */
    public void setIndex(int index) {
        Assert.greaterOrEqual(index, 0L, message);
        this.index = index;
    }

    public void reset() {
        index = 0;
    }

    public void write(int i) throws IOException {
        buffer.set((byte)(i & 0xFF), index);
        index++;
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        buffer.set(data, offset, length, index);
        index += length;
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1e;
        return chars;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, j = s.length; i < j; i++)
            s[i] ^= ((char[])new char[] { 26, 96, 112, 116, 30 })[i % 5];
        return new String(s).intern();
    }
}
