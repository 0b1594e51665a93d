/*
 * Hands out a fixed array of directory entries in chunks of at most ten, using offset to remember
 * the next start. On unbind it dispatches a WriteEvent for the account and directory.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;

public class DirectoryListingBatch extends BoundListener {

    private static final int BATCH_SIZE = 10;

    private final Account account;
    private final VirtualFile file;
    private final FileInfo[] entries;
    private int offset;

    public DirectoryListingBatch(Session connection, Account account, FileInfo[] entries, VirtualFile file) throws IOException {
        super(connection);

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(file);
        this.file = file;

        Assert.notNull(entries);
        this.entries = entries;

        offset = 0;
    }

    /**
     * With 23 entries, calls return 10, 10 and 3 entries, then null; an empty array returns null
     * on the first call.
     */
    public FileInfo[] nextBatch() {
        final int remaining = entries.length - offset;
        if (remaining == 0) {
            return null;
        }

        // The chunk size is the smaller of remaining and BATCH_SIZE.
        final FileInfo[] batch = new FileInfo[remaining < BATCH_SIZE ? remaining : BATCH_SIZE];
        System.arraycopy(entries, offset, batch, 0, batch.length);

        offset += batch.length;
        return batch;
    }

    public void unbind() {
        super.unbind();

        // Runs after the parent unbind and uses the inherited owner session, with the flag set to
        // true.
        final WriteEvent writeEvent = new WriteEvent(owner, account, file, true);
        writeEvent.dispatch();
    }

}
