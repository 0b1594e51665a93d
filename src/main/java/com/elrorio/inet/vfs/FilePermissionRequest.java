/*
 * Base for permission requests about one file by one account, both of which must be non-null and
 * are fixed at construction. Every constructor call that sees Event.eventToggle set increments the
 * shared static toggleCount. FileEvent construction is what flips that toggle.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionRequest;

/**
 * Represents permission request related to the file.
 */
public abstract class FilePermissionRequest extends PermissionRequest {

    private final Account account;
    private final VirtualFile file;
    public static int toggleCount;

    protected FilePermissionRequest(EventContext eventContext, Account account, VirtualFile virtualFile) {
        super(eventContext);
        // The counter is read before the checks and written back, one higher, only if both checks
        // passed and the toggle is set.
        int count = toggleCount;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(virtualFile);
        this.file = virtualFile;
        if (Event.eventToggle) {
            count++;
            toggleCount = count;
        }
    }

    public Account getAccount() {
        return account;
    }

    /**
     * @return instance of {@link VirtualFile} representing the file
     */
    public VirtualFile getFile() {
        return file;
    }

}
