/*
 * Turns transfer progress into session events and status replies for one account and virtual file.
 * Each progress callback dispatches a byte-count event and then fires an offset request that may
 * be refused. On completion exactly one reply code is sent. An offset event then reports the byte
 * total and whether the transfer ended without an exception.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ByteCountEvent;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class TransferListener extends CommandHandlerBase implements com.elrorio.inet.ftp2.TransferListener {

    private final Session session;
    private final Account account;
    private final VirtualFile fileSystem;
    private final StreamTransferTask task;

    public TransferListener(Session session, Account account, VirtualFile fileSystem, StreamTransferTask task) {
        Assert.notNull(session);
        this.session = session;

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;

        Assert.notNull(task);
        this.task = task;
    }

    public void dataTransferred(Transfer transfer, long bytes, long offset) {
        new ByteCountEvent(session, account, fileSystem, bytes, true).dispatch();
        recordBytes(offset);
    }

    public void transferCompleted(Transfer transfer, long bytes, Throwable exception) {
        // Cancellation is checked first: a canceled transfer dispatches a delete event and replies
        // 426, even if an exception was also passed. Otherwise an exception gives 451. Without an
        // exception, a finished task gives 226 and an unfinished one gives 250.
        if (task.isCanceled()) {
            new DeleteEvent(session, account, fileSystem).dispatch();
            reportMessage(session, 426);
        } else if (exception != null) {
            reportMessage(session, 451);
        } else {
            int status = task.isFinished() ? 226 : 250;
            reportMessage(session, status);
        }
        new OffsetEvent(session, account, fileSystem, bytes, exception == null).dispatch();
    }

    private void recordBytes(long offset) {
        try {
            new FileOffsetRequest(session, account, fileSystem, offset).fire();
        } catch (PermissionException e) {
            // A refused offset request is rethrown as an unchecked SecurityException without the
            // original cause.
            throw new SecurityException();
        }
    }

}
