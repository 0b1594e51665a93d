/*
 * File event for a delete, always constructed with the allowed flag true; accept passes it to
 * DeleteHandler.onDownloadAborted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DeleteEvent extends FileEvent {


    public DeleteEvent(EventContext context, Account account, VirtualFile file) {
        super(context, account, file,true);
    }


    protected void accept(EventHandler handler) {
        ((DeleteHandler)handler).onDownloadAborted(this);
    }

}
