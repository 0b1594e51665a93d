/*
 * File event that carries a non-null target file in addition to the source given to FileEvent,
 * with a caller-chosen allowed flag; accept passes it to ItemHandler.onDirectoryChange.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ItemEvent2 extends FileEvent {

    private final VirtualFile target;


    public ItemEvent2(EventContext context, Account account, VirtualFile source, VirtualFile target, boolean allowed) {
        super(context, account, source, allowed);
        Assert.notNull(target);
        this.target = target;
    }


    public VirtualFile getTarget() {
        return target;
    }


    protected void accept(EventHandler handler) {
        ((ItemHandler)handler).onDirectoryChange(this);
    }

}
