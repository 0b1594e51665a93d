/*
 * Watches one upload into a virtual file as the Transfer reports progress. For each chunk it
 * dispatches a ByteCountNotice with the chunk size, stores the reported total, then fires a
 * FileRangeRequest with that total. A PermissionException from the request is rethrown as a
 * SecurityException out of dataTransferred, into the code driving the Transfer. transferCompleted
 * stores the final total and the completion Throwable, which callers read through the getters.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

/**
 * Listener that monitors the transfer progress and checks if the transferred
 * data limits have been exceeded.
 *
 */
class UploadListener
        implements TransferListener {

    private final Session session;
    private final Account account;
    private final VirtualFile file;
    /**
     * Last total passed in by a callback; each call overwrites it, and nothing is summed here.
     */
    private long totalBytes;
    /**
     * The Throwable given to transferCompleted; it stays null until that call.
     */
    private Throwable error;

    public UploadListener(Session session, Account account, VirtualFile file) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(account);
        this.account = account;
    }

    public long getTotalBytes() { return totalBytes; }
    public Throwable getError() { return error;}

    /**
     * The notice gets the bytes argument, while the permission check uses the totalBytes argument;
     * calls of (100, 100) and then (50, 150) make the second check ask about 150.
     */
    public void dataTransferred(Transfer t, long bytes, long totalBytes) {
        ByteCountNotice notice;

        notice = new ByteCountNotice(session, account, file, bytes, true);

        notice.dispatch();

        // The field is set before the check, so checkOperationPermission sees the new total.
        this.totalBytes = totalBytes;

        checkOperationPermission();
    }

    public void transferCompleted(Transfer t, long totalBytes, Throwable e) {
        this.totalBytes = totalBytes;
        this.error = e;
    }

     // Signal a security violation if the transferred byte number is not
     // permitted.
     //
    private void checkOperationPermission() {
        FileRangeRequest request;
        try {
            request = new FileRangeRequest(session, account, file, totalBytes);
            request.fire();
        } catch (PermissionException e) {
            // Only the message is carried over; the PermissionException is not attached as a
            // cause.
            throw new SecurityException(e.getMessage());
        }

    }
}
