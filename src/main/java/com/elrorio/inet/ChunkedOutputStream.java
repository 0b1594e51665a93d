/*
 * Buffers written bytes and passes them to a ChunkSink in pieces whose size is limited by the
 * credit in a shared FlowWindow. flush holds the window's monitor and waits on it while the credit
 * is zero. It then sends the largest piece allowed by the bytes left, the credit and chunkSize,
 * and subtracts that size from the window. Another thread has to raise the window's count and
 * notify on it to release a waiting flush. close sets a flag and wakes all waiters, and a flush
 * that still has buffered bytes then throws IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class ChunkedOutputStream extends OutputStream {

    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Passed unchanged to every sendData call; the constructor does not check it for null.
     */
    private final Long length;
    private final FlowWindow monitor;
    private final int chunkSize;
    private final ChunkSink sink;
    private final byte[] buffer;
    private int count;
    private boolean closed;

    public ChunkedOutputStream(Long length, FlowWindow monitor, long maxSize, ChunkSink sink) {
        this.length = length;
        Assert.notNull(monitor);
        this.monitor = monitor;
        Assert.greater(maxSize, 0L, STRINGS[1]);
        // The cast keeps only the low 32 bits, so maxSize must fit in an int for the buffer and
        // piece size to match it.
        chunkSize = (int) maxSize;
        Assert.notNull(sink);
        this.sink = sink;
        // The buffer holds at most one chunk; chunkSize also caps every piece sent.
        this.buffer = new byte[chunkSize];
    }

    public synchronized void flush() throws IOException {
        synchronized (monitor) {
            // Example: count 10, credit 4, chunkSize 8 gives a first piece of min(10, min(4, 8)) =
            // 4 bytes; the credit drops to 0, so the next pass waits until more credit arrives or
            // the stream closes.
            int offset = 0;
            while (offset < count) {
                awaitSpace();
                int size = availableChunk(count - offset);
                // A fresh array is sent for each piece because later writes overwrite buffer.
                byte[] chunk = new byte[size];
                System.arraycopy(buffer, offset, chunk, 0, chunk.length);
                offset += chunk.length;
                // Credit is taken before sendData, so it stays consumed even if the send throws.
                monitor.subtract(chunk.length);
                sink.sendData(length, chunk);
            }
            // Reached only after every piece has been sent; if awaitSpace throws, count keeps its
            // value and the bytes stay buffered.
            count = 0;
        }
    }

    public synchronized void write(int c) throws IOException {
        // No closed check here; after close, bytes are still buffered and the IOException appears
        // only when a flush reaches awaitSpace.
        buffer[count++] = (byte) c;
        flushIfFull();
    }

    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        Assert.isValidArray(bytes, offset, length);
        int num = length;
        int inBuffer;
        while (num > 0) {
            // Example: buffer length 8, count 5 and 6 bytes to write: 3 bytes are copied, the full
            // buffer is flushed, then the remaining 3 are copied.
            inBuffer = buffer.length - count;
            int toWrite = inBuffer > num ? num : inBuffer;
            System.arraycopy(bytes, offset, buffer, count, toWrite);
            offset += toWrite;
            num -= toWrite;
            count += toWrite;
            flushIfFull();
        }
    }

    public void close() {
        // Buffered bytes are not flushed; notifyAll wakes every writer waiting in awaitSpace so it
        // sees closed and throws.
        closed = true;
        synchronized (monitor) {
            monitor.notifyAll();
        }
    }

    private void flushIfFull() throws IOException {
        if (count == buffer.length) {
            flush();
        }
    }

    private void awaitSpace() throws IOException {
        // The condition is checked again after every wake-up, because a notify does not guarantee
        // new credit; any exception from wait, including an interrupt, only leads to another wait.
        while (!closed && monitor.getCount() == 0) {
            try {
                monitor.wait();
            } catch (Exception e) {
            }
        }
        if (closed) {
            throw new IOException(STRINGS[0]);
        }
    }

    private int availableChunk(int maxSize) {
        // Returns the smallest of the bytes still to send, the current credit and chunkSize.
        return Math.min(maxSize, Math.min(monitor.getCount(), chunkSize));
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
