package com.elrorio.inet.transfer;

/**
 * Listener of the data copied by a {@link TransferSession}.
 */
public interface TransferListener {

    /**
     * Tells that a file was sent.
     */
    void fireStarted(String name, long length, long elapsed);

    /**
     * Tells that a file was received.
     */
    void fireFinished(String name, long length, long elapsed);

    /**
     * Both are byte counts: 300 transferred of 1200 total means a quarter done.
     */
    void fireUploadProgress(String name, long transferred, long total);

    void fireDownloadProgress(String name, long transferred, long total);
}
