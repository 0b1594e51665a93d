/*
 * Callback interface for the progress events; each event class shown here calls one of these
 * methods from its dispatch, for example ListEvent calls dirListing.
 */
package com.elrorio.inet.progress;

/**
 * Receives the events of a file transfer client.
 */
public interface ProgressListener {

    void changeDir(ChangeDirectoryEvent event);

    void connected(ConnectEvent event);

    void createDir(CreateDirectoryEvent event);

    void deleteDir(DeleteDirectoryEvent event);

    void deleteFile(DeleteFileEvent event);

    void dirListing(ListEvent event);

    void disconnected(DisconnectEvent event);

    void download(DownloadInfo event);

    void progress(TransferProgress event);

    void renameFile(RenameEvent event);

    void upload(UploadInfo event);
}
