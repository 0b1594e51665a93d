/*
 * Reports a rename attempt with the name and the new name. The name goes to
 * AbstractFileSystemEvent, while newName is kept only here; both are stored whatever the success
 * flag says.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user renamed (or failed to rename) a file.
 */
public class FileRenameEvent extends AbstractFileSystemEvent {

    /**
     * Not null-checked; it is stored as given.
     */
    private final String newName;

    public FileRenameEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String name, String path, String localPath, String newName, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, success);
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }

    /**
     * Requires a FileRenameEvent.Handler; other handler types fail the cast.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link FileRenameEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(FileRenameEvent event);
    }
}
