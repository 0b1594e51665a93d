/*
 * Stand-in for the Jakarta Slide WebDAV client library (org.apache.webdav.lib): not the real library.
 * No served version has the progress event that the project uses; this plain type only gives the
 * members the project calls.
 */
package org.apache.webdav.lib;

import java.util.EventObject;

/**
 * Bytes moved so far by a download or upload of a {@link WebdavResource}.
 */
public class WebdavProgressEvent extends EventObject {

    private final String fileName;

    private final long bytes;

    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
