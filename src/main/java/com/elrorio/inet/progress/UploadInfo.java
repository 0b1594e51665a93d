/*
 * Event for a finished upload that passes the name and path to NamedProgressEvent as file name and
 * description, with the start and end times. It also keeps the path and byte count itself, and
 * dispatch hands it to the listener's upload.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;

/**
 * A file was uploaded: remote path and name, bytes and the times it started and ended.
 */
public class UploadInfo extends NamedProgressEvent {

    private final String path;

    private final long bytesDone;

    public UploadInfo(SftpClient connection, String path, String name, long bytesDone, long start, long end) {
        super(connection, name, path, start, end);
        this.path = path;
        this.bytesDone = bytesDone;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return getFileName();
    }

    public String getHost() {
        // Read from the connection on each call, not stored with the event.
        return getConnection().getHost();
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public long getTotalBytes() {
        return bytesDone;
    }

    public void dispatch(ProgressListener listener) {
        listener.upload(this);
    }
}
