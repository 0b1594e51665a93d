/*
 * File event for making a directory, always built with allowed set to true; accept passes it to
 * MkdirHandler.onDownloadStarted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MkdirEvent extends FileEvent {


    public MkdirEvent(EventContext context, Account account, VirtualFile file) {
        super(context, account, file,true);
    }


    protected void accept(EventHandler handler) {
        ((MkdirHandler)handler).onDownloadStarted(this);
    }

}
