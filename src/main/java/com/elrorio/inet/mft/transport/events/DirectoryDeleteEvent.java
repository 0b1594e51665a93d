/*
 * Event of a directory deletion attempt, fired to the nested Handler; success tells whether the
 * deletion worked, and no fields beyond the base are added.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user deleted (or failed to delete) a directory.
 */
public class DirectoryDeleteEvent extends AbstractFileSystemEvent {

    public DirectoryDeleteEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String name, String path, String localPath, boolean success) {
        // Arguments pass straight through; a null localPath turns into an empty string, which
        // makes isLocal false.
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, success);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link DirectoryDeleteEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(DirectoryDeleteEvent event);
    }
}
