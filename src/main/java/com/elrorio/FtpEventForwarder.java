package com.elrorio;

import com.elrorio.inet.progress.ChangeDirInfo;
import com.elrorio.inet.progress.ConnectInfo;
import com.elrorio.inet.progress.CreateDirInfo;
import com.elrorio.inet.progress.DeleteDirInfo;
import com.elrorio.inet.progress.DeleteFileInfo;
import com.elrorio.inet.progress.DirListingInfo;
import com.elrorio.inet.progress.DisconnectInfo;
import com.elrorio.inet.progress.DownloadInfo;
import com.elrorio.inet.progress.ProgressListener;
import com.elrorio.inet.progress.RenameInfo;
import com.elrorio.inet.progress.TransferProgress;
import com.elrorio.inet.progress.UploadInfo;

import java.util.Iterator;

public class FtpEventForwarder
implements ProgressListener {
    private final FtpClient owner;

    protected FtpEventForwarder(FtpClient owner) {
        this.owner = owner;
    }

    @Override
    public void changeDir(ChangeDirInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new TaggedValue(info.getPath(), info.getHost()));
            }
            if (debug) return;
        }
    }

    @Override
    public void connected(ConnectInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new ConnectedEvent(info.getHost(), info.getUsername()));
            }
            if (debug) return;
        }
    }

    @Override
    public void createDir(CreateDirInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new DomainSession(info.getPath(), info.getHost(), info.getName()));
            }
            if (debug) return;
        }
    }

    @Override
    public void deleteDir(DeleteDirInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new DeleteDirEvent(info.getPath(), info.getHost(), info.getName()));
            }
            if (debug) return;
        }
    }

    @Override
    public void deleteFile(DeleteFileInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new EventResultHandler(info.getPath(), info.getName(), info.getHost()));
            }
            if (debug) return;
        }
    }

    @Override
    public void dirListing(DirListingInfo info) {
    }

    @Override
    public void disconnected(DisconnectInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new DisconnectedEvent(info.getHost(), info.getUsername()));
            }
            if (debug) return;
        }
    }

    @Override
    public void download(DownloadInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new DownloadEvent(info.getRemoteName(), info.getLocalName(), info.getBytesDone(), info.getTotalBytes(), info.getStart()));
            }
            if (debug) return;
        }
    }

    @Override
    public void progress(TransferProgress ack) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new FileEvent(ack.getConnection(), ack.getHost(), ack.getHost(), ack.getDirection(), ack.getPosition(), ack.getTotal()));
            }
            if (debug) return;
        }
    }

    @Override
    public void renameFile(RenameInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new StatusEvent2(info.getPath(), info.getHost(), info.getName(), info.getTarget()));
            }
            if (debug) return;
        }
    }

    @Override
    public void upload(UploadInfo info) {
        boolean debug = AbstractEvent.debugMode;
        Iterator iterator = FtpClient.getListeners(this.owner).iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            EventVisitor l = (EventVisitor)object;
            if (l != null) {
                l.visit(new FileEvent2(info.getPath(), info.getHost(), info.getName(), info.getBytesDone(), info.getTotalBytes()));
            }
            if (debug) return;
        }
    }
}
