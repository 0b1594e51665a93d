/*
 * Keeps a growable byte array whose first index bytes are the content, index being the length and
 * buffer.length the capacity. Write paths call allocate before copying, and writes may append,
 * overwrite in place or truncate depending on the call; reads and writes check positions against
 * index through Assert.
 */
package com.elrorio.util;

/**
 * This object handles binary data.
 */
public final class Buffer {

    private byte[] buffer;
    private int index;

// Private messages used for assertions ------------------------------------
    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
        };

    public Buffer(int size) {
        buffer = new byte[size];
        index = 0;
    }

    public int getCapacity() {
        return buffer.length;
    }

    public int getLength() {
        return index;
    }

    public void setLength(int index) {
        Assert.greaterOrEqual(index, 0L, strings[1]);
        // Only a length past capacity reallocates, giving zeroed bytes; a length within capacity
        // exposes whatever earlier content was left there.
        if (buffer.length < index) {
            allocate(index - this.index);
        }
        this.index = index;
    }

    public int available() {
        return buffer.length - index;
    }

    public void allocate(int capacity) {
        // Grows unless available() is strictly greater than the request. Example: capacity 10,
        // length 8, allocate(5) needs 3 more, so the new array holds (10 + 3) * 1.5 = 19 bytes.
        if (available() > capacity) return;
        int requires = capacity - available();
        byte[] nbuffer = new byte[(int)((buffer.length + requires) * 1.5)];
        System.arraycopy(buffer, 0, nbuffer, 0, index);
        buffer = nbuffer;
    }

    /**
     * Returns the live array, whose bytes past getLength are not content; any later growth
     * replaces it, so a held reference goes stale.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public Buffer append(byte data) {
        allocate(1);
        buffer[index] = data;
        index++;
        return this;
    }

    public Buffer append(byte[] data) {
        return append(data, 0, data.length);
    }

    public Buffer append(byte[] data, int offset, int length) {
        Assert.isValidArray(data, offset, length);
        allocate(length);
        System.arraycopy(data, offset, buffer, index, length);
        index += length;
        return this;
    }

    public Buffer insert(int idx, byte[] data, int offset, int length) {
        Assert.inRangeInclusive(idx, 0L, index, strings[0]);
        Assert.isValidArray(data, offset, length);

        int npos = idx + length;
        int bytes = index - idx;

        // bytes + npos - index reduces to length. The tail is moved right before the new data is
        // copied in, and arraycopy handles the overlap.
        allocate(bytes + npos - index);
        System.arraycopy(buffer, idx, buffer, npos, bytes);
        System.arraycopy(data, offset, buffer, idx, length);
        index += length;
        return this;
    }

    public byte get(int i) {
        Assert.inRangeInclusive(i, 0L, index - 1, strings[0]);
        return buffer[i];
    }

    /**
     * A position equal to the length appends; anything lower overwrites one byte in place.
     */
    public void set(byte data, int position) {
        Assert.inRangeInclusive(position, 0L, index, strings[0]);
        if (position < index) {
            buffer[position] = data;
        }
        else {
            append(data);
        }
    }

    public void set(byte[] data, int offset, int length, int position) {
        Assert.isValidArray(data, offset, length);
        Assert.inRangeInclusive(position, 0L, index, strings[0]);

        // delta is how far the write reaches past the current end. The length always becomes
        // position + length, so a short write inside the content drops what follows: length 10, 3
        // bytes at 2 leaves length 5.
        int delta = length - (index - position);
        if (delta > 0) {
            allocate(delta);
        }
        System.arraycopy(data, offset, buffer, position, length);
        index = position + length;
    }

    public boolean startsWith(byte[] pattern) {
        if (getLength() < pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] != get(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean endsWith(byte[] pattern) {
        if (getLength() < pattern.length) {
            return false;
        }
        for (int i = 0, idx = getLength() - pattern.length; i < pattern.length; i++, idx++) {
            if (pattern[i] != get(idx)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps only the first size bytes; size must be below the current length.
     */
    public Buffer delete(int size) {
        Assert.inRangeInclusive(size, 0L, index - 1, strings[0]);
        index = size;
        return this;
    }

    /**
     * Removes start inclusive to end exclusive by shifting the tail left over it.
     */
    public Buffer delete(int start, int end) {
        Assert.inRangeInclusive(start, 0L, end, strings[0]);
        Assert.inRangeInclusive(end, 0L, index, strings[0]);

        System.arraycopy(buffer, end, buffer, start, index - end);
        index -= end - start;
        return this;
    }

    public Buffer reverse() {
        for (int i = 0, j = index - 1; i < j; i++, j--) {
            byte c = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = c;
        }
        return this;
    }

    public int find(byte data) {
        for (int i = 0; i < index; i++) {
            if (data == buffer[i]) {
                return i;
            }
        }
        return -1;
    }

    public void reset() {
        index = 0;
    }

    public byte[] toByteArray() {
        byte[] ret = new byte[index];
        System.arraycopy(buffer, 0, ret, 0, index);
        return ret;
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x65;
        return chars;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, j = s.length; i < j; i++)
            s[i] ^= ((char[])new char[] { 38, 113, 58, 24, 101 })[i % 5];
        return new String(s).intern();
    }
}
