/*
 * Reports to a ProgressListener, through changeDir, that an SFTP connection changed its remote
 * working directory.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;

/**
 * The remote working directory changed.
 */
public class ChangeDirectoryEvent extends ProgressEvent {

    private final String path;

    public ChangeDirectoryEvent(SftpClient connection, String path) {
        super(connection);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Host name of the connection.
     */
    public String getHost() {
        // Read from the connection on each call; the event does not store it.
        return getConnection().getHost();
    }

    public void dispatch(ProgressListener listener) {
        // Double dispatch: the event chooses which listener method to call.
        listener.changeDir(this);
    }
}
