/*
 * Reports that a download began, before any bytes are counted, so it carries only the file-system
 * fields of AbstractFileSystemEvent.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user started to download a file.
 */
public class FileDownloadStartedEvent extends AbstractFileSystemEvent {

    public FileDownloadStartedEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String name, String path, String localPath) {
        // Success is fixed to true, so a start is never reported as a failure.
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, true);
    }

    /**
     * Handlers must implement the nested Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link FileDownloadStartedEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(FileDownloadStartedEvent event);
    }
}
