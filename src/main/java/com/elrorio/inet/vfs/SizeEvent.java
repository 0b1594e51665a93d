/*
 * Permission request that carries a size, passed to FileSystemChangeHandler.handle. fire checks
 * for a denial after the handlers run.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class SizeEvent extends FilePermissionRequest {

    private final long   size;


    public SizeEvent(EventContext context, Account account, VirtualFile file, long size) {
        super(context, account, file);
        this.size = size;
    }


    public SizeEvent(EventContext context, Account account, VirtualFile file)
    {
        // Without an explicit size the request carries 0.
        this(context, account, file, 0L);
    }


    public long getSize() {
        return size;
    }


    /**
     * assertNotDenied runs only after iterateHandlers, and it is the source of the
     * PermissionException that fire declares.
     */
    public SizeEvent fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }


    protected void accept(EventHandler handler) {
        ((FileSystemChangeHandler)handler).handle(this);
    }

}
