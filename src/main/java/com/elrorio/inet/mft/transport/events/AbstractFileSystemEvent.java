package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;

/**
 * Base of the events about a file or directory operation of a logged in user.
 * The name is the file (or directory) operated on, the path the directory that
 * holds it, the local path the file's place on the local disk ("" when the file
 * is not a local one).
 */
public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {

    private final String username;
    private final String name;
    private final String path;
    private final String localPath;
    private final boolean success;

    /**
     * Subclasses pass name before path; both are strings, so a swapped order still compiles.
     */
    protected AbstractFileSystemEvent(EventContext context, String serverIP, int serverPort,
                                      String clientIP, int clientPort, String username,
                                      String name, String path, String localPath, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
        this.name = name;
        this.path = path;
        // Null is kept as "", so getLocalPath never returns null and isLocal needs no null check.
        this.localPath = localPath != null ? localPath : "";
        this.success = success;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Tells whether the file lies on the local disk.
     */
    public boolean isLocal() {
        // An empty local path, including one given as null, counts as not local.
        return localPath.length() > 0;
    }

    public boolean isSuccess() {
        return success;
    }
}
