/*
 * Per-transfer listener that turns progress and completion callbacks into session events and
 * status replies for one account and directory. Each progress callback dispatches a byte-count
 * notice for the delta and fires a range request with bytesTransferred. On completion it picks a
 * reply code, optionally sends the directory's internal path, and then dispatches a SeekEvent. All
 * collaborators are fixed at construction, and every reference argument must be non-null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.RmdirEvent;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class TransferListener2 extends CommandHandlerBase implements TransferListener {

    private final Session context;
    private final Account account;
    private final VirtualFile directory;
    private final StreamTransferTask transferTask;
    private final boolean sendListing;

    public TransferListener2(Session context, Account account, VirtualFile directory,
                             StreamTransferTask transferTask, boolean sendListing) {

        Assert.notNull(context);

        this.context = context;

        Assert.notNull(account);

        this.account = account;

        Assert.notNull(directory);

        this.directory = directory;

        Assert.notNull(transferTask);

        this.transferTask = transferTask;
        this.sendListing = sendListing;
    }

    public void dataTransferred(Transfer transfer, long delta, long bytesTransferred) {
        new ByteCountNotice(context, account, directory, delta, true).dispatch();
        // Runs after the notice and passes bytesTransferred rather than delta; a
        // PermissionException from the request stops this callback as a SecurityException.
        recordBytes(bytesTransferred);
    }

    public void transferCompleted(Transfer transfer, long bytesTransferred, Throwable error) {
        // Cancellation is checked first, so a canceled transfer reports 426 even when error is
        // also set.
        if (transferTask.isCanceled()) {
            new RmdirEvent(context, account, directory).dispatch();
            reportMessage(context, 426);
        } else if (null != error) {
            reportMessage(context, 451);
        } else {
            // With no cancel and no error, 226 is used when the task reports finished and 250
            // otherwise.
            int status = transferTask.isFinished() ? 226 : 250;
            if (sendListing) {
                sendMessage(context, status, directory.getInternalPath());
            } else {
                reportMessage(context, status);
            }
        }

        // Reached on every path; its flag depends only on error, so a canceled transfer with no
        // error still dispatches it with true.
        new SeekEvent(context, account, directory, bytesTransferred, null == error).dispatch();
    }

    private void recordBytes(long bytes) {
        try {
            new FileRangeRequest(context, account, directory, bytes).fire();
        } catch (PermissionException e) {
            // dataTransferred declares no checked exceptions, so the denial becomes an unchecked
            // SecurityException without the original as cause.
            throw new SecurityException();
        }
    }
}
