/*
 * Abstract base for events about one file acted on by one account, carrying the file, the account
 * and a forced flag, all fixed at construction. Building one also flips the shared
 * Event.eventToggle whenever the public static toggleFlag is set, and that toggle is what
 * FilePermissionRequest counts.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public abstract class FileEvent extends Event {

    private final Account account;
    private final VirtualFile file;
    private final boolean forced;
    public static boolean toggleFlag;

    protected FileEvent(EventContext eventContext, Account account, VirtualFile virtualFile, boolean forced) {
        super(eventContext);
        // The flag is read first, but the flip happens only after both notNull checks have passed.
        final boolean toggle = toggleFlag;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(virtualFile);
        this.file = virtualFile;
        this.forced = forced;
        if (toggle) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    public VirtualFile getFile() {
        return file;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isForced() {
        return forced;
    }

    public void dispatch() {
        iterateHandlers();
    }

}
