/*
 * Buffer that starts in memory and moves to a file once the bytes written through it would pass a
 * limit. All reads and index calls go to the current impl. Each write first calls
 * changeImplementation, which, on the first write that would exceed maxMemorySize, copies what it
 * reads from the memory buffer into a new FileBuffer, restores the read position and swaps that
 * buffer in. The changed flag makes the switch one-way.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;

public class AdaptiveBuffer implements Buffer {
    /**
     * Limit in bytes; the constructor rejects zero or negative values.
     */
    private final int maxMemorySize;
    /**
     * Total bytes written through this object. resetWrite does not lower it, so the switch depends
     * on everything ever written.
     */
    private int written;
    private Buffer impl;
    /**
     * Set once the file buffer is in use, so the copy never runs twice.
     */
    private boolean changed;
    private static final String message = unscramble(toScrambledChars(""));

    public AdaptiveBuffer(int maxMemorySize) {
        Assert.greater(maxMemorySize, 0L, message);
        this.maxMemorySize = maxMemorySize;
        impl = new MemoryBuffer();
    }

    public int read() throws IOException {
        return impl.read();
    }

    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    public int read(byte[] buff, int pos, int count) throws IOException {
        return impl.read(buff, pos, count);
    }

    public long available() {
        return impl.available();
    }

    public long getReadIndex() {
        return impl.getReadIndex();
    }

    public void setReadIndex(long pos) {
        impl.setReadIndex(pos);
    }

    public void write(int octet) throws IOException {
        changeImplementation(1);
        impl.write(octet);
        // The counter is bumped after the write, so a write that throws leaves it unchanged.
        ++written;
    }

    public void write(byte[] buff) throws IOException {
        write(buff, 0, buff.length);
    }

    public void write(byte[] buff, int pos, int count) throws IOException {
        changeImplementation(count);
        impl.write(buff, pos, count);
        written += count;
    }

    public long getWriteIndex() {
        return impl.getWriteIndex();
    }

    public void resetWrite() {
        impl.resetWrite();
    }

    public void close() {
        impl.close();
    }

    // Moves the contents to a file-backed buffer once the memory limit would be exceeded.
    private void changeImplementation(int toBeWritten) throws IOException {
        int sc = BufferOutputStream.writeCount;
        // Example: with limit 10 and 8 bytes written, a 3-byte write gives 11 > 10 and switches
        // before those bytes land, while a 2-byte write gives exactly 10 and stays in memory.
        if (!changed && this.written + toBeWritten > maxMemorySize) {
            Buffer newImpl = new FileBuffer();
            // The copy reads from position 0 and moves the memory buffer's read index, so the
            // caller's position is saved and later reapplied to the new buffer.
            long readIndex = getReadIndex();
            impl.setReadIndex(0L);
            int datum;
            // A read result of -1 means the memory buffer has no bytes left to copy.
            while ((datum = impl.read()) != -1) {
                newImpl.write(datum);
                if (sc != 0) break;
            }
            newImpl.setReadIndex(readIndex);
            impl = newImpl;
            changed = true;
        }
    }

    /**
     * Returns the string's characters, XORing the character with a fixed key only when the input
     * has exactly one character.
     */
    private static char[] toScrambledChars(String payload) {
        char[] scrambled = payload.toCharArray();
        if (scrambled.length == 1) {
            int n = 0;
            scrambled[n] = (char)(scrambled[n] ^ 'X');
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
            // The key cycles by position: indexes 0 to 3 use the listed cases and index 4 falls to
            // the default.
            int n2 = switch (c0 % 5) {
                default -> 88;
                case 0 -> 90;
                case 1 -> 104;
                case 2 -> 90;
                case 3 -> 120;
            };
            scrambled[c0] = (char)(c ^ n2);
            ++c0;
            n = n;
        }
        // intern returns the pooled canonical instance of the resulting string.
        return new String(scrambled).intern();
    }
}
