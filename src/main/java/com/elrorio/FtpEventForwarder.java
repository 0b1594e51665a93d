/*
 * Converts progress callbacks from the inet progress layer into this package's event objects and
 * delivers them to the visitors registered on the owning FtpClient. Each handler reads
 * AbstractEvent.debugMode once, gets the owner's listener vector through FtpClient.getListeners,
 * skips null entries and builds a fresh event for each listener it calls. dirListing has an empty
 * body, so listing callbacks produce no events.
 */
package com.elrorio;

import com.elrorio.inet.progress.ChangeDirectoryEvent;
import com.elrorio.inet.progress.ConnectEvent;
import com.elrorio.inet.progress.CreateDirectoryEvent;
import com.elrorio.inet.progress.DeleteDirectoryEvent;
import com.elrorio.inet.progress.DeleteFileEvent;
import com.elrorio.inet.progress.ListEvent;
import com.elrorio.inet.progress.DisconnectEvent;
import com.elrorio.inet.progress.DownloadInfo;
import com.elrorio.inet.progress.ProgressListener;
import com.elrorio.inet.progress.RenameEvent;
import com.elrorio.inet.progress.TransferProgress;
import com.elrorio.inet.progress.UploadInfo;

import java.util.Iterator;

public class FtpEventForwarder
implements ProgressListener {
    /**
     * The client whose listener vector is read on every callback. It is set once and never
     * changes.
     */
    private final FtpClient owner;

    /**
     * The constructor is protected. FtpClient creates one in a field initializer and passes itself
     * in.
     */
    protected FtpEventForwarder(FtpClient owner) {
        this.owner = owner;
    }

    @Override
    public void changeDir(ChangeDirectoryEvent info) {
        boolean debug = AbstractEvent.debugMode;
        // Vector's iterator is fail-fast. Adding or removing a listener while this loop runs
        // throws ConcurrentModificationException.
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            // A null entry is skipped without stopping delivery to the rest.
            if (listener != null) {
                // The path goes first and the host second in the TaggedValue.
                listener.onEvent(new TaggedValue(info.getPath(), info.getHost()));
            }
            if (debug) return;
        }
    }

    @Override
    public void connected(ConnectEvent info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // The host and username from the connect info become the ConnectedEvent's two
                // arguments.
                listener.onEvent(new ConnectedEvent(info.getHost(), info.getUsername()));
            }
            if (debug) return;
        }
    }

    @Override
    public void createDir(CreateDirectoryEvent info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // Path, host and name are passed in that order.
                listener.onEvent(new StringPairEvent(info.getPath(), info.getHost(), info.getName()));
            }
            if (debug) return;
        }
    }

    @Override
    public void deleteDir(DeleteDirectoryEvent info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // A directory deletion is reported as a RecursiveDeleteEvent with path, host and
                // name in that order.
                listener.onEvent(new RecursiveDeleteEvent(info.getPath(), info.getHost(), info.getName()));
            }
            if (debug) return;
        }
    }

    @Override
    public void deleteFile(DeleteFileEvent info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // Unlike the directory events, DeletedEvent takes the name before the host.
                listener.onEvent(new DeletedEvent(info.getPath(), info.getName(), info.getHost()));
            }
            if (debug) return;
        }
    }

    @Override
    public void dirListing(ListEvent info) {
    }

    @Override
    public void disconnected(DisconnectEvent info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // The host becomes the DisconnectedEvent's source, and the username goes into its
                // name field, which is what its toString prints.
                listener.onEvent(new DisconnectedEvent(info.getHost(), info.getUsername()));
            }
            if (debug) return;
        }
    }

    @Override
    public void download(DownloadInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // The connection becomes the event source. The byte counts are copied as given,
                // with no check that bytesDone is at most totalBytes.
                listener.onEvent(new DownloadEvent(info.getConnection(), info.getRemoteName(), info.getLocalName(), info.getBytesDone(), info.getTotalBytes()));
            }
            if (debug) return;
        }
    }

    @Override
    public void progress(TransferProgress ack) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // Direction, position and total are copied from the ack unchanged.
                listener.onEvent(new FileEvent(ack.getConnection(), ack.getHost(), ack.getHost(), ack.getDirection(), ack.getPosition(), ack.getTotal()));
            }
            if (debug) return;
        }
    }

    @Override
    public void renameFile(RenameEvent info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // The rename target is the fourth argument, after path, host and name.
                listener.onEvent(new StatusEvent2(info.getPath(), info.getHost(), info.getName(), info.getTarget()));
            }
            if (debug) return;
        }
    }

    @Override
    public void upload(UploadInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator it = FtpClient.getListeners(this.owner).iterator();
        while (it.hasNext()) {
            EventVisitor listener = (EventVisitor)it.next();
            if (listener != null) {
                // Path, host and name come first, then bytes done and total bytes.
                listener.onEvent(new FileEvent2(info.getPath(), info.getHost(), info.getName(), info.getBytesDone(), info.getTotalBytes()));
            }
            if (debug) return;
        }
    }
}
