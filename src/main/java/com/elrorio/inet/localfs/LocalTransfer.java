/*
 * Opens a local file as a FileStream: the constructor checks the open flags against whether the
 * file exists, opens a RandomAccessFile, and truncates or moves to the end as asked; each later
 * read, write, seek and position call goes to that one file under the object's lock, until close
 * sets it to null.
 */
package com.elrorio.inet.localfs;

import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.FileStream;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A local file opened for reading or writing.
 */
public class LocalTransfer implements FileStream {

    private final Request2 file;

    private RandomAccessFile data;

    public LocalTransfer(Request2 file, FileAttributes flags, ConnectionOptions access) throws IOException {
        Assert.notNull(file);
        Assert.notNull(flags);
        Assert.notNull(access);
        this.file = file;
        File local = new File(file.getPath());
        boolean exists = local.exists();
        // A file that already exists fails create-new, and a missing one fails open-existing or
        // truncate-existing, before anything is opened.
        if (exists && flags.isCreateNew()) {
            throw new IOException(local.getPath());
        }
        if (!exists && (flags.isOpenExisting() || flags.isTruncateExisting())) {
            throw new FileNotFoundException(local.getPath());
        }
        // Write or append access opens in "rw" mode, which creates a missing file; any other
        // access opens "r", which fails on a missing file with FileNotFoundException.
        boolean write = access.isWriteData() || access.isAppendData();
        data = new RandomAccessFile(local, write ? "rw" : "r");
        // Truncation happens only with write access, so a read-only stream leaves the length as it
        // is.
        if (write && (flags.isCreateTruncate() || flags.isTruncateExisting())) {
            data.setLength(0);
        }
        // Append moves the pointer to the end once here; a later seek can still move it back.
        if (flags.isAppendData()) {
            data.seek(data.length());
        }
    }

    public synchronized long getPosition() {
        try {
            return data.getFilePointer();
        } catch (IOException e) {
            // A failed pointer query reads as position 0 instead of raising an exception.
            return 0L;
        }
    }

    public synchronized void seek(long offset) {
        Assert.greaterOrEqual(offset, 0L);
        try {
            data.seek(offset);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public synchronized int read() throws IOException {
        return data.read();
    }

    public synchronized int read(byte[] buffer) throws IOException {
        return data.read(buffer);
    }

    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        return data.read(buffer, offset, length);
    }

    public synchronized void write(int b) throws IOException {
        data.write(b);
    }

    public synchronized void write(byte[] buffer) throws IOException {
        data.write(buffer);
    }

    public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
        data.write(buffer, offset, length);
    }

    public Request2 getFile() {
        return file;
    }

    public synchronized void close() throws IOException {
        if (data != null) {
            data.close();
            data = null;
        }
    }
}
