/*
 * File event for removing a directory, always built with allowed set to true; accept passes it to
 * RmdirHandler.onUploadAborted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class RmdirEvent extends FileEvent {


    public RmdirEvent(EventContext context, Account account, VirtualFile file) {
        super(context, account, file,true);
    }


    protected void accept(EventHandler handler) {
        ((RmdirHandler)handler).onUploadAborted(this);
    }

}
