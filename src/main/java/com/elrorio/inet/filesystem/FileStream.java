package com.elrorio.inet.filesystem;

import java.io.IOException;

/**
 * An open file read and written at a position that can be moved.
 */
public interface FileStream {

    long getPosition();

    /**
     * Moves the position the next read or write starts from; the stream classes call it right
     * after opening.
     */
    void seek(long offset);

    int read() throws IOException;

    int read(byte[] data) throws IOException;

    int read(byte[] data, int offset, int length) throws IOException;

    void write(int data) throws IOException;

    void write(byte[] data) throws IOException;

    void write(byte[] data, int offset, int length) throws IOException;

    Request2 getFile();

    void close() throws IOException;
}
