/*
 * Reports the end of a download with the number of bytes sent. The byte count and the success flag
 * are stored independently, so a failed download can still report the bytes it moved, for example
 * 4096 with success false.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A file download ended; bytes is the amount transferred.
 */
public class FileDownloadEvent extends AbstractFileSystemEvent {

    private final long bytes;

    public FileDownloadEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String name, String path, String localPath, long bytes, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, success);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * Dispatch works only for handlers that implement FileDownloadEvent.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link FileDownloadEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(FileDownloadEvent event);
    }
}
