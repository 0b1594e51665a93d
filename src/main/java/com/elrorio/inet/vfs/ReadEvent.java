/*
 * File event for reading, with a caller-chosen allowed flag; accept passes it to
 * ReadHandler.onDirectoryCreate.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ReadEvent extends FileEvent {

    public ReadEvent(EventContext context, Account account, VirtualFile file, boolean allowed) {
        super(context, account, file, allowed);
    }


    protected void accept(EventHandler handler) {
        ((ReadHandler)handler).onDirectoryCreate(this);
    }

}
