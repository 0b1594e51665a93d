/*
 * OutputStream that splits writes into ChannelData messages on a session while keeping within a
 * send window. Each chunk is bounded by the remaining bytes, the window and maxChunkSize, and the
 * window shrinks by every chunk sent. When the window reaches zero, a write waits until addWindow
 * adds more or close is called. Waiting releases the stream's lock, so addWindow and close can run
 * in the meantime. close sends one RecipientChannelMessage, ignores any failure, and wakes waiting
 * writers, which then throw IOException.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public final class WindowedOutputStream extends OutputStream {

    private static final String CLOSED_MESSAGE = decode(prepare(""));

    private final AbstractSession channel;
    private int window;
    private final int maxChunkSize;
    private boolean closed;

    public WindowedOutputStream(AbstractSession channel, long window, long maxChunkSize) {
        this.channel = channel;
        // Both long arguments are cast to int, so only their low 32 bits are kept.
        this.window = (int) window;
        this.maxChunkSize = (int) maxChunkSize;
    }

    @Override
    public synchronized void close() {
        // Later calls return at once and send no further message.
        if (closed)
            return;

        closed = true;

        try {
            channel.writeMessage(new RecipientChannelMessage(channel.getWindowSize()));
        } catch (Exception e) {
            // failures while closing are ignored
        }

        // Wakes writers blocked in awaitWindow so they see closed and throw.
        notifyAll();
    }

    @Override
    public synchronized void write(int b) throws IOException {
        // A single byte goes through the array path as a one-byte chunk.
        write(new byte[]{(byte) b});
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
        // Sends until no bytes are left. For example, length 10, window 6 and max chunk 4 send 4,
        // then 2, then wait for addWindow before sending the last 4.
        while (length > 0) {

            if (window == 0)
                awaitWindow();

            int actualSize = chunkSizeFor(length);
            byte[] data = sliceBytes(buffer, offset, length, actualSize);

            ChannelData message = new ChannelData(channel.getWindowSize(), data);

            channel.writeMessage(message);

            offset += actualSize;
            length -= actualSize;
            window -= actualSize;
        }
    }

    private byte[] sliceBytes(byte[] buffer, int offset, int length, int actualSize) {
        byte[] data;

        // Copies unless the caller's whole array is exactly one chunk. In that case the caller's
        // array is placed in the message without a copy.
        if (offset != 0 || length != buffer.length || length != actualSize) {
            data = new byte[actualSize];
            System.arraycopy(buffer, offset, data, 0, data.length);
        } else {
            data = buffer;
        }
        return data;
    }

    private int chunkSizeFor(int totalSize) {
        return Math.min(Math.min(totalSize, window), maxChunkSize);
    }

    public synchronized void addWindow(long size) {
        // Adds credit and wakes any writer waiting in awaitWindow.
        window += (int) size;
        notifyAll();
    }

    private synchronized void awaitWindow() throws IOException {

        // The loop checks again after every wakeup, and an interrupt does not end the wait.
        while (window == 0 && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                continue;
            }
        }
        // A closed stream throws even if window was added before the writer woke.
        if (closed)
            throw new IOException(CLOSED_MESSAGE);
    }

    // string table decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
