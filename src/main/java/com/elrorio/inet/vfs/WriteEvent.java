/*
 * File event for writing, with a caller-chosen allowed flag; accept passes it to
 * WriteHandler.onWrite.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class WriteEvent extends FileEvent {


    public WriteEvent(EventContext context, Account account, VirtualFile file, boolean allowed)
    {
        super(context, account, file, allowed);
    }


    protected void accept(EventHandler handler) {
        ((WriteHandler)handler).onWrite(this);
    }

}
