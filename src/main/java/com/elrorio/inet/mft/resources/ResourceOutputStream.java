package com.elrorio.inet.mft.resources;

import com.elrorio.FtpException;
import com.elrorio.util.resources.ResourcePool;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes a file of a remote resource from an offset, over a connection of the
 * pool; closing the stream gives the connection back to the pool.
 */
class ResourceOutputStream extends FilterOutputStream {

    private final FileTransferResource resource;
    private final ResourcePool pool;
    private boolean closed;

    ResourceOutputStream(FileTransferResource resource, String path, long offset, ResourcePool pool)
        throws FtpException {
        super(resource.asTransfer().getOutputStream(path, offset, false));
        this.resource = resource;
        this.pool = pool;
    }

    /**
     * Without this, FilterOutputStream would send the block one byte at a time through write(int).
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /**
     * Closing flushes first; the connection goes back to the pool once, even when close is called
     * again or closing fails.
     */
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            super.close();
        } finally {
            pool.releaseResource(resource);
        }
    }
}
