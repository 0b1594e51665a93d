package com.elrorio.inet.mft.resources;

import com.elrorio.FtpException;
import com.elrorio.util.resources.ResourcePool;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a file of a remote resource from an offset, over a connection of the
 * pool; closing the stream gives the connection back to the pool.
 */
class ResourceInputStream extends FilterInputStream {

    private final FileTransferResource resource;
    private final ResourcePool pool;
    private boolean closed;

    /**
     * If opening the remote stream throws, the resource has not been handed to this stream.
     */
    ResourceInputStream(FileTransferResource resource, String path, long offset, ResourcePool pool)
        throws FtpException {
        super(resource.asTransfer().getInputStream(path, offset));
        this.resource = resource;
        this.pool = pool;
    }

    /**
     * Releases the connection exactly once: the flag and the lock stop a second or concurrent
     * close, and finally runs even when closing fails.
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
