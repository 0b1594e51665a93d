/*
 * Maps each FTP listener callback to a matching file-client event and broadcasts it through fire,
 * which asks getVisitors for the audience on every call. ClientEventHandler overrides getVisitors
 * to use a session's visitors instead of the owner's. Visitors get events by double dispatch:
 * event.onSorted(visitor) calls the visitor's overload for that event type. connectionLost and
 * listing produce no event.
 */
package com.elrorio;

import com.elrorio.inet.listing.ConnectFailedEvent;
import com.elrorio.inet.listing.CreateDirectoryEvent;
import com.elrorio.inet.listing.DeleteDirectoryEvent;
import com.elrorio.inet.listing.DeleteFileEvent;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.FileEntryEvent;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.ListEvent;
import com.elrorio.inet.listing.RenameFileEvent;
import com.elrorio.inet.listing.ResponseEvent;
import com.elrorio.inet.listing.SendLineEvent;
import com.elrorio.inet.listing.TransferProgressEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Receives the events of the FTP protocol client of a {@link FileClient} and
 * hands them on, as file client events, to the client's {@link EventVisitor}s.
 */
public class ConnectionListener implements FtpListener {
    /**
     * This is null when a subclass supplies the visitors by overriding getVisitors, as
     * ClientEventHandler does.
     */
    private final FileClient owner;

    public ConnectionListener(FileClient owner) {
        this.owner = owner;
    }

    /**
     * @return the visitors that receive the events
     */
    protected Vector getVisitors() {
        return FileClient.getListeners(owner);
    }

    private void fire(AbstractEvent event) {
        Vector visitors = getVisitors();
        // A null list means nobody is listening, so the event is dropped.
        if (visitors == null)
            return;
        // Iterating a clone lets a visitor add or remove visitors during dispatch without
        // disturbing this loop; such changes apply from the next event.
        for (Enumeration e = ((Vector) visitors.clone()).elements(); e.hasMoreElements();) {
            EventVisitor visitor = (EventVisitor) e.nextElement();
            event.onSorted(visitor);
        }
    }

    public void connected(com.elrorio.inet.listing.ConnectedEvent event) {
        fire(new ConnectedEvent(event.getSource(), event.getName()));
    }

    public void disconnected(com.elrorio.inet.listing.DisconnectedEvent event) {
        fire(new DisconnectedEvent(event.getSource(), event.getName()));
    }

    public void connectionLost(ConnectFailedEvent event) {
    }

    public void deleteDir(DeleteDirectoryEvent event) {
        fire(new RecursiveDeleteEvent(event.getSource(), event.getName(), event.getPath()));
    }

    public void deleteFile(DeleteFileEvent event) {
        fire(new DeletedEvent(event.getSource(), event.getName(), event.getPath()));
    }

    public void renameFile(RenameFileEvent event) {
        // A rename carries the old path, the new path and the new name of the remote file.
        fire(new StatusEvent2(event.getSource(), event.getOldPath(), event.getNewPath(), event.getNewName()));
    }

    public void createDir(CreateDirectoryEvent event) {
        fire(new StringPairEvent(event.getSource(), event.getName(), event.getPath()));
    }

    public void changeDir(DirectoryEntry event) {
        fire(new TaggedValue(event.getSource(), event.getName()));
    }

    public void upload(FileEntryEvent event) {
        fire(new FileEvent2(event.getSource(), event.getName(), event.getPath(), event.getSize(), event.getSize()));
    }

    public void download(com.elrorio.inet.listing.DownloadEvent event) {
        fire(new DownloadEvent(event.getSource(), event.getLocalPath(), event.getRemotePath(), event.getOffset(),
                event.getOffset()));
    }

    /**
     * Progress is forwarded with the direction, byte count and size, one event per callback.
     */
    public void progress(TransferProgressEvent event) {
        fire(new FileEvent(event.getSource(), event.getRemotePath(), event.getLocalPath(), event.getDirection(),
                event.getBytes(), event.getSize()));
    }

    public void listing(ListEvent event) {
    }

    /**
     * Each command line sent and each reply received is forwarded as text.
     */
    public void commandSent(SendLineEvent event) {
        fire(new TextEvent(event.getSource(), event.getCommand()));
    }

    public void responseReceived(ResponseEvent event) {
        fire(new TaggedEntry(event.getSource(), event.getResponse()));
    }
}
