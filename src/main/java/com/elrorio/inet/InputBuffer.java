package com.elrorio.inet;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * The data received on a channel, for the channel's reader: the receiving thread writes it in,
 * the reader waits for it. After {@link #close()} the reader gets the rest and then the end.
 */
public class InputBuffer extends InputStream {

    private final LinkedList chunks = new LinkedList();
    private byte[] current;
    private int position;
    private boolean closed;

    /**
     * Adds received data.
     */
    public synchronized void write(byte[] data) {
        // Data after close, and empty chunks, are dropped; an empty chunk would make a read return
        // zero bytes.
        if (closed || data.length == 0) {
            return;
        }
        // Queued without copying, so the writer must not change the array afterwards.
        chunks.addLast(data);
        notifyAll();
    }

    public synchronized int read() throws InterruptedIOException {
        // Goes through the bulk read so both share the same waiting and end handling.
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        // Masks to 0..255 so the data byte 0xFF is not taken for the end, -1.
        return n < 0 ? -1 : one[0] & 0xff;
    }

    public synchronized int read(byte[] buffer, int offset, int length) throws InterruptedIOException {
        if (length == 0) {
            return 0;
        }
        // Waits in a loop, so a wakeup with neither data nor end goes back to waiting.
        while (current == null) {
            if (!chunks.isEmpty()) {
                current = (byte[]) chunks.removeFirst();
                position = 0;
            } else if (closed) {
                // The end is reported only after every queued chunk has been read.
                return -1;
            } else {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }
        // One read returns at most the rest of one chunk, even when more chunks are queued.
        int n = Math.min(length, current.length - position);
        System.arraycopy(current, position, buffer, offset, n);
        position += n;
        if (position == current.length) {
            current = null;
        }
        return n;
    }

    public synchronized int available() {
        // Counts every queued byte, although one read returns at most the rest of one chunk.
        int n = current == null ? 0 : current.length - position;
        for (int i = 0; i < chunks.size(); i++) {
            n += ((byte[]) chunks.get(i)).length;
        }
        return n;
    }

    /**
     * Ends the data: no more is added, and the reader gets the end after what is left.
     */
    public synchronized void close() {
        // Wakes waiting readers so they return the end once the queue is empty.
        closed = true;
        notifyAll();
    }
}
