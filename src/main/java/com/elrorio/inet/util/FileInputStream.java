/*
 * InputStream over a file opened read-only with RandomAccessFile and moved to a start offset, so
 * the first read begins there. Read and close go straight to that file.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file from a given position on, as {@link FileOutputStream} writes it from one.
 */
public class FileInputStream extends InputStream {

    protected final RandomAccessFile file;

    public FileInputStream(File file, long position)
        throws IOException {
        Assert.notNull(file);
        this.file = new RandomAccessFile(file, "r");
        try {
            // A negative position makes seek throw; a position past the end is allowed, and reads
            // then return -1.
            this.file.seek(position);
        } catch(IOException e) {
            // The constructor is failing, so the caller never gets this object to close; the file
            // must be closed here.
            close();
            throw e;
        }
    }

    public void close() {
        IOTools.close(file);
    }

    public int read()
        throws IOException {
        return file.read();
    }

    public int read(byte[] buffer, int offset, int length)
        throws IOException {
        return file.read(buffer, offset, length);
    }

}
