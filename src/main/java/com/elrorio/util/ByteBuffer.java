package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * A growable array of bytes with search and sub-buffer operations, used to parse
 * text based messages byte by byte.
 */
public class ByteBuffer {

    private byte[] data;
    private int length;

    public ByteBuffer() {
        this(new byte[0]);
    }

    public ByteBuffer(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public ByteBuffer(byte[] bytes, int offset, int length) {
        Assert.isValidArray(bytes, offset, length);
        // The bytes are copied, so the caller's array is not shared. A capacity of at least 16
        // spares small buffers from growing on the first appends.
        this.data = new byte[Math.max(length, 16)];
        System.arraycopy(bytes, offset, this.data, 0, length);
        this.length = length;
    }

    public int length() {
        return length;
    }

    public byte byteAt(int index) {
        // Admits 0 to length - 1. Spare capacity beyond length is rejected.
        Assert.inRangeExclusive(index, -1, length);
        return data[index];
    }

    public ByteBuffer append(byte b) {
        ensureCapacity(length + 1);
        data[length++] = b;
        return this;
    }

    public ByteBuffer append(char c) {
        // The cast keeps only the low 8 bits. 'é' (0xE9) survives, while '€' (0x20AC) becomes
        // 0xAC.
        return append((byte) c);
    }

    public ByteBuffer append(byte[] bytes) {
        return append(bytes, 0, bytes.length);
    }

    public ByteBuffer append(byte[] bytes, int offset, int count) {
        Assert.isValidArray(bytes, offset, count);
        ensureCapacity(length + count);
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
        return this;
    }

    public ByteBuffer append(ByteBuffer buffer) {
        return append(buffer.data, 0, buffer.length);
    }

    public ByteBuffer append(String text, String encoding) throws UnsupportedEncodingException {
        return append(text.getBytes(encoding));
    }

    public int indexOf(byte b) {
        return indexOf(b, 0);
    }

    public int indexOf(byte b, int from) {
        // A negative start is treated as 0.
        for (int i = Math.max(from, 0); i < length; i++) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(byte[] pattern) {
        return indexOf(pattern, 0);
    }

    public int indexOf(byte[] pattern, int from) {
        if (pattern.length == 0) {
            // An empty pattern matches at from, clamped to 0. A from past the length answers -1.
            return from <= length ? Math.max(from, 0) : -1;
        }
        outer:
        for (int i = Math.max(from, 0); i <= length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public int indexOf(String text, String encoding) throws UnsupportedEncodingException {
        return indexOf(text.getBytes(encoding));
    }

    public boolean startsWith(byte[] pattern) {
        if (pattern.length > length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (data[i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean startsWith(String text, String encoding) throws UnsupportedEncodingException {
        return startsWith(text.getBytes(encoding));
    }

    /**
     * Answers a new buffer holding the bytes from <code>start</code> to the end.
     */
    public ByteBuffer getBuffer(int start) {
        return getBuffer(start, length);
    }

    /**
     * Answers a new buffer holding the bytes from <code>start</code> (inclusive) to <code>end</code> (exclusive).
     */
    public ByteBuffer getBuffer(int start, int end) {
        Assert.isTrue(start >= 0 && start <= end && end <= length, start + ", " + end + " outside " + length);
        // The result is a copy, so changing it does not touch this buffer.
        return new ByteBuffer(data, start, end - start);
    }

    public byte[] toByteArray() {
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }

    public String toString(String encoding) throws UnsupportedEncodingException {
        return new String(data, 0, length, encoding);
    }

    public String toString() {
        // Decodes with the platform default charset.
        return new String(data, 0, length);
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Doubling keeps repeated appends cheap. For example, capacity 16 grows to 32 when 17
            // bytes are needed.
            byte[] grown = new byte[Math.max(capacity, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
    }
}
