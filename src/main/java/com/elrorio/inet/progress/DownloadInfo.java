package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;

/**
 * A remote file was downloaded: remote and local names, bytes and the times it started and ended.
 */
public class DownloadInfo extends NamedProgressEvent {

    private final long bytesDone;

    public DownloadInfo(SftpClient connection, String remoteName, String localName, long bytesDone, long start, long end) {
        // The remote name becomes the parent's file name and the local name its description.
        super(connection, remoteName, localName, start, end);
        this.bytesDone = bytesDone;
    }

    public String getRemoteName() {
        return getFileName();
    }

    public String getLocalName() {
        return getDescription();
    }

    public long getBytesDone() {
        return bytesDone;
    }

    /**
     * Same value as getBytesDone.
     */
    public long getTotalBytes() {
        return bytesDone;
    }

    public void dispatch(ProgressListener listener) {
        listener.download(this);
    }
}
