/*
 * Event of a directory creation attempt, fired to the nested Handler; it adds no fields and passes
 * every argument to the file-system base unchanged.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user created (or failed to create) a directory.
 */
public class DirectoryCreateEvent extends AbstractFileSystemEvent {

    public DirectoryCreateEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String name, String path, String localPath, boolean success) {
        // A null localPath becomes an empty string in the base, so isLocal returns false.
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, success);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link DirectoryCreateEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(DirectoryCreateEvent event);
    }
}
