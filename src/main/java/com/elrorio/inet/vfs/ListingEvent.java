/*
 * Permission request for a listing, passed to ListingHandler.onListing. fire checks for a denial
 * only after the handler loop.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ListingEvent extends FilePermissionRequest {

    public ListingEvent(EventContext context, Account account, VirtualFile file) {
        super(context, account, file);
    }


    /**
     * assertNotDenied runs only once iterateHandlers returns, and it is the check behind the
     * PermissionException that fire declares.
     */
    public ListingEvent fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }


    protected void accept(EventHandler handler) {
        ((ListingHandler)handler).onListing(this);
    }

}
