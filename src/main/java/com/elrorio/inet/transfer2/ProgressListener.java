package com.elrorio.inet.transfer2;

/**
 * Listener of the operations of a {@link com.elrorio.inet.transfer.FileTransferClient}.
 */
public interface ProgressListener {

    void connected(ConnectOperation operation);

    void disconnected(DisconnectOperation operation);

    void uploaded(UploadOperation operation);

    void downloaded(DownloadOperation operation);

    /**
     * Each method takes one operation class, whose reportProgress calls it.
     */
    void progress(ProgressOperation operation);
}
