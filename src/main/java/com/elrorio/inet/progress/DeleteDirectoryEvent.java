/*
 * Reports to a ProgressListener, through deleteDir, that a remote directory was removed on an SFTP
 * connection. The constructor checks both the name and the path with Assert.notNull.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;

/**
 * A remote directory was removed.
 */
public class DeleteDirectoryEvent extends ProgressEvent {

    private final String name;

    private final String path;

    public DeleteDirectoryEvent(SftpClient connection, String name, String path) {
        super(connection);
        Assert.notNull(name);
        Assert.notNull(path);
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Host name of the connection.
     */
    public String getHost() {
        // Read from the connection on each call; it is not stored with the name and path.
        return getConnection().getHost();
    }

    public void dispatch(ProgressListener listener) {
        // Double dispatch: the event chooses which listener method to call.
        listener.deleteDir(this);
    }
}
