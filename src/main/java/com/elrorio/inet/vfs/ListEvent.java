/*
 * File event for a listing, always built with allowed set to true; accept passes it to
 * ListHandler.onUploadStarted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ListEvent extends FileEvent {

    public ListEvent(EventContext context, Account account, VirtualFile file) {
        super(context, account, file,true);
    }

    protected void accept(EventHandler handler) {
        ((ListHandler)handler).onUploadStarted(this);
    }



}
