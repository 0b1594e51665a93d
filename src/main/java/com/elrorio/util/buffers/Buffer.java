package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * Storage that bytes are written to at its end and read from at a separate read index.
 *
 * @see MemoryBuffer
 * @see FileBuffer
 * @see AdaptiveBuffer
 */
public interface Buffer {

    /**
     * Reads the byte at the read index and advances it.
     *
     * @return the byte (0 to 255), or -1 if all written bytes have been read
     */
    int read() throws IOException;

    /**
     * Returns the same as the three-argument read: a byte count, or -1 once all written bytes have
     * been read.
     */
    int read(byte[] buff) throws IOException;

    /**
     * Reads up to <code>count</code> bytes.
     *
     * @return the number of bytes read, or -1 if all written bytes have been read
     */
    int read(byte[] buff, int pos, int count) throws IOException;

    /**
     * The number of written bytes not read yet.
     */
    long available();

    /**
     * Index of the next byte read() returns; setReadIndex moves it back or forward.
     */
    long getReadIndex();

    void setReadIndex(long pos);

    void write(int octet) throws IOException;

    void write(byte[] buff) throws IOException;

    void write(byte[] buff, int pos, int count) throws IOException;

    /**
     * Index where the next written byte goes; resetWrite starts it over at the beginning.
     */
    long getWriteIndex();

    /**
     * Starts writing at the beginning again.
     */
    void resetWrite();

    /**
     * Releases the storage.
     */
    void close();
}
