/*
 * File event that names a file and a non-null mount point, with a caller-chosen allowed flag;
 * accept passes it to MountHandler.onRename.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MountEvent extends FileEvent {

    private final VirtualFile mountPoint;


    public MountEvent(EventContext context, Account account, VirtualFile file, VirtualFile mountPoint, boolean allowed) {
        super(context, account, file, allowed);
        // A null mount point is rejected only after the superclass constructor has already run.
        Assert.notNull(mountPoint);

        this.mountPoint = mountPoint;
    }


    public VirtualFile getMountPoint() {
        return mountPoint;
    }


    protected void accept(EventHandler handler) {
        ((MountHandler)handler).onRename(this);
    }

}
