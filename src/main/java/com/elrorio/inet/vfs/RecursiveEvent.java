/*
 * File event that adds an immutable recursive flag and a caller-chosen allowed flag; accept passes
 * it to RecursiveHandler.onDelete.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class RecursiveEvent extends FileEvent {

    private final boolean recursive;


    public RecursiveEvent(EventContext context, Account account, VirtualFile file, boolean recursive, boolean allowed) {
        super(context, account, file, allowed);
        this.recursive = recursive;
    }


    public boolean isRecursive() {
        return recursive;
    }


    protected void accept(EventHandler handler) {
        ((RecursiveHandler)handler).onDelete(this);
    }

}
