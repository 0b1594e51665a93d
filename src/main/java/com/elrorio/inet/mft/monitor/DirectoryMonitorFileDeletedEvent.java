/*
 * An event that reports one deleted file along with its monitor. Handlers get it through accept,
 * which sends it to onFileDeleted on a DirectoryMonitorFileDeletedListener.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

public class DirectoryMonitorFileDeletedEvent extends AbstractDirectoryMonitorEvent {
    private final File file;


    public DirectoryMonitorFileDeletedEvent(EventContext context, DirectoryMonitor monitor, File file) {
        super(context, monitor);
        Assert.notNull(file);

        this.file = file;
    }


    public String getName() {
        return file.getName();
    }

    public String getFile() {
        return file.getAbsolutePath();
    }


    /**
     * Deleted events go to a listener type, not a handler type, so anything bound to this event
     * must implement DirectoryMonitorFileDeletedListener or the cast fails.
     */
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorFileDeletedListener)eventHandler).onFileDeleted(this);
    }
}
