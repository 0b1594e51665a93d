/*
 * Growable in-memory buffer backed by a byte array with int read and write indexes. Reads take
 * bytes between readIndex and writeIndex, and writes append at writeIndex, growing the array when
 * it lacks room. close drops the array, after which ensureOpen makes reads and writes throw
 * IOException. The bulk read and write also touch the static fields BufferOutputStream.writeCount
 * and Event.eventToggle, state shared with the other buffer classes.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * Buffer implementation that uses memory as storage.
 *
 * @see Buffer
 */
public class MemoryBuffer implements Buffer {
    /**
     * This becomes null after close, which ensureOpen treats as closed.
     */
    private byte[] data;
    private int readIndex;
    private int writeIndex;
    private static final String[] messages = { unscramble(toScrambledChars("")), unscramble(toScrambledChars("")) };

    /**
     * bufferSize is the initial capacity; a negative value throws NegativeArraySizeException.
     */
    public MemoryBuffer(int bufferSize) {
        data = new byte[bufferSize];
    }

    public MemoryBuffer() {
        // The default capacity is 1024 bytes.
        this(1024);
    }

    public int read() throws IOException {
        ensureOpen();
        // Masking with 0xFF maps the signed byte to 0–255, so a stored -1 comes back as 255 rather
        // than the end marker.
        return available() > 0 ? data[readIndex++] & 0xFF : -1;
    }

    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    public int read(byte[] buff, int pos, int count) throws IOException {
        int sc = BufferOutputStream.writeCount;
        ensureOpen();
        // Clamping example: with 10 bytes available and count 16, 10 bytes are copied and 10 is
        // returned. With 0 available, nothing is copied and -1 is returned.
        int availableCount = (int)available();
        if (count > availableCount) {
            count = availableCount;
        }
        System.arraycopy(data, readIndex, buff, pos, count);
        readIndex += count;
        int ret = availableCount > 0 ? count : -1;
        if (sc != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return ret;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long pos) {
        // Uses the same 0 to writeIndex - 1 range as FileBuffer; the cast is in range because
        // writeIndex is an int.
        Assert.inRangeInclusive(pos, 0L, writeIndex - 1, messages[1]);
        readIndex = (int)pos;
    }

    public void write(int octet) throws IOException {
        ensureOpen();
        // Growing by the current length doubles the capacity, for example from 1024 to 2048.
        if (free() == 0) {
            reallocate(data.length);
        }
        data[writeIndex++] = (byte)octet;
    }

    public void write(byte[] buff) throws IOException {
        write(buff, 0, buff.length);
    }

    public void write(byte[] buff, int pos, int count) throws IOException {
        int sc = BufferOutputStream.writeCount;
        ensureOpen();
        int free = free();
        if (free < count) {
            // This grows by exactly the shortfall. Example: length 1024, writeIndex 1000 and count
            // 50 give free 24, so the array grows by 26 to 1050 with no spare room.
            reallocate(count - free);
        }
        System.arraycopy(buff, pos, data, writeIndex, count);
        writeIndex += count;
        if (Event.eventToggle) {
            ++sc;
            BufferOutputStream.writeCount = sc;
        }
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    public void resetWrite() {
        // readIndex is left as it is.
        writeIndex = 0;
    }

    public void close() {
        // Dropping the array frees the memory and makes every later read or write fail in
        // ensureOpen.
        data = null;
    }

    private int free() {
        // Bytes before readIndex are never reclaimed, so capacity counts from the start of the
        // array.
        return data.length - writeIndex;
    }

    private void reallocate(int size) {
        // The whole old array is copied, including bytes that have already been read.
        byte[] newData = new byte[data.length + size];
        System.arraycopy(data, 0, newData, 0, data.length);
        data = newData;
    }

    private void ensureOpen() throws IOException {
        if (data == null) {
            throw new IOException(messages[0]);
        }
    }

    /**
     * Returns the string's characters; only a one-character input has that character XORed with a
     * fixed key.
     */
    private static char[] toScrambledChars(String payload) {
        char[] scrambled = payload.toCharArray();
        if (scrambled.length == 1) {
            int n = 0;
            scrambled[n] = (char)(scrambled[n] ^ 'm');
        }
        return scrambled;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String unscramble(char[] scrambled) {
        int n = scrambled.length;
        int c0 = 0;
        while (c0 < n) {
            char c;
            c = scrambled[c0];
            int n2 = switch (c0 % 5) {
                default -> 109;
                case 0 -> 10;
                case 1 -> 86;
                case 2 -> 76;
                case 3 -> 118;
            };
            scrambled[c0] = (char)(c ^ n2);
            ++c0;
            n = n;
        }
        return new String(scrambled).intern();
    }
}
