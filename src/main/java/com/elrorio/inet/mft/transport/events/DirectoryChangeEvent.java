/*
 * Event of a current-directory change; it reuses the file-system base by treating the target
 * directory as the name and the starting directory as the path.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user changed (or failed to change) the current directory from path to newPath.
 */
public class DirectoryChangeEvent extends AbstractFileSystemEvent {

    private final String newPath;
    private final String newLocalPath;

    public DirectoryChangeEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
                                String username, String path, String localPath, String newPath, String newLocalPath,
                                boolean success) {
        // The argument order differs from the parameters: name gets newPath, while path and
        // localPath get the old values. So a move from /home to /home/docs yields getPath /home
        // and getName /home/docs.
        super(context, serverIP, serverPort, clientIP, clientPort, username, newPath, path, localPath, success);
        this.newPath = newPath;
        this.newLocalPath = newLocalPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public String getNewLocalPath() {
        return newLocalPath;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link DirectoryChangeEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(DirectoryChangeEvent event);
    }
}
