package com.elrorio.inet.filesystem;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an open file from its current position.
 */
public class RemoteOutputStream extends OutputStream {

    private final FileStream file;

    public RemoteOutputStream(FileStream file) {
        this.file = file;
    }

    /**
     * Opens the file for writing (created if missing) and starts at the given offset;
     * at offset 0 the file is truncated.
     */
    public RemoteOutputStream(Request2 file, long offset) throws IOException {
        this(open(file, offset));
    }

    private static FileStream open(Request2 file, long offset) throws IOException {
        ConnectionOptions access = new ConnectionOptions();
        access.setWriteData(true);
        // Offset 0 truncates and writes afresh. Any other offset keeps the content, asks for
        // append access and then seeks: offset 100 starts writing after the first 100 bytes.
        access.setAppendData(offset != 0);
        FileAttributes flags = new FileAttributes();
        flags.setOpenOrCreate(true);
        flags.setCreateTruncate(offset == 0);
        FileStream stream = file.openStream(flags, access);
        stream.seek(offset);
        return stream;
    }

    public void write(int data) throws IOException {
        file.write(data);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        file.write(data, offset, length);
    }

    public void close() throws IOException {
        // Closes the FileStream; for FileCreator this ends the create request.
        file.close();
    }
}
