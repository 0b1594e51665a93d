/*
 * Adapts a FileStream to InputStream by passing every read and close straight to it. The stream
 * keeps its own position, and closing this closes the file.
 */
package com.elrorio.inet.filesystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an open file from its current position.
 */
public class RemoteInputStream extends InputStream {

    private final FileStream file;

    public RemoteInputStream(FileStream file) {
        this.file = file;
    }

    /**
     * Opens the file for reading and starts at the given offset.
     */
    public RemoteInputStream(Request2 file, long offset) throws IOException {
        this(open(file, offset));
    }

    /**
     * Asks for read access with open-existing flags rather than create flags.
     */
    private static FileStream open(Request2 file, long offset) throws IOException {
        ConnectionOptions access = new ConnectionOptions();
        access.setReadData(true);
        FileAttributes flags = new FileAttributes();
        flags.setOpenExisting(true);
        FileStream stream = file.openStream(flags, access);
        // Seeking before the stream is handed over makes the first read start at offset. An offset
        // of 0 reads from the start.
        stream.seek(offset);
        return stream;
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        return file.read(data, offset, length);
    }

    public void close() throws IOException {
        file.close();
    }
}
