/*
 * Carries a delete attempt to handlers. It adds no fields: success tells whether the delete
 * worked, and every value is passed straight to AbstractFileSystemEvent.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user deleted (or failed to delete) a file.
 */
public class FileDeleteEvent extends AbstractFileSystemEvent {

    public FileDeleteEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String name, String path, String localPath, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, success);
    }

    /**
     * The cast requires the handler to implement FileDeleteEvent.Handler; any other handler type
     * fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link FileDeleteEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(FileDeleteEvent event);
    }
}
