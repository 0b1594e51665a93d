/*
 * Reports an aborted upload to handlers; unlike FileUploadEvent, it carries no byte count.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A file upload was aborted.
 */
public class FileUploadAbortedEvent extends AbstractFileSystemEvent {

    public FileUploadAbortedEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String name, String path, String localPath) {
        // Success is fixed to false, so callers pass no success flag and handlers see every abort
        // as a failure.
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, false);
    }

    /**
     * Handlers must implement the nested Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link FileUploadAbortedEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(FileUploadAbortedEvent event);
    }
}
