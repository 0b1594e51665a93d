package com.elrorio.inet.listing;

import java.util.EventListener;

/**
 * Receives the events of an FTP client: connection, file and directory
 * operations, transfers, commands sent and replies received.
 */
public interface FtpListener extends EventListener
{
    public void connected(ConnectedEvent event);

    public void disconnected(DisconnectedEvent event);

    /**
     * ConnectFailedEvent comes here both when a connection could not be made and when an open one
     * was lost.
     */
    public void connectionLost(ConnectFailedEvent event);

    public void deleteDir(DeleteDirectoryEvent event);

    public void deleteFile(DeleteFileEvent event);

    public void renameFile(RenameFileEvent event);

    public void createDir(CreateDirectoryEvent event);

    public void changeDir(DirectoryEntry event);

    public void upload(FileEntryEvent event);

    public void download(DownloadEvent event);

    /**
     * May be called many times during one transfer, each time with the running byte count.
     */
    public void progress(TransferProgressEvent event);

    public void listing(ListEvent event);

    public void commandSent(SendLineEvent event);

    public void responseReceived(ResponseEvent event);
}
