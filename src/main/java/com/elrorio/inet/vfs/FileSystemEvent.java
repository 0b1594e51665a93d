/*
 * Event about a whole virtual file system, which must be non-null. fire passes it to every handler
 * as a FileSystemEventHandler.onFileSystemEvent call and then requires that one of them called
 * setHandled, otherwise a HandleException results.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class FileSystemEvent extends Event {

    private final VirtualFileSystem fileSystem;

    public FileSystemEvent(EventContext eventContext, VirtualFileSystem fileSystem) {
        super(eventContext);
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
    }

    public VirtualFileSystem getFileSystem() {
        return fileSystem;
    }

    public void setHandled() {
        super.setHandled();
    }

    public FileSystemEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        // A handler of another type causes a ClassCastException.
        FileSystemEventHandler handler = (FileSystemEventHandler) eventHandler;
        handler.onFileSystemEvent(this);
    }

}
