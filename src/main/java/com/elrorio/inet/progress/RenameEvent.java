/*
 * Event for a renamed remote file, holding the old name, the target name and the path, each
 * rejected by Assert when null; dispatch hands it to the listener's renameFile.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;

/**
 * A remote file was renamed.
 */
public class RenameEvent extends ProgressEvent {

    private final String name;

    private final String target;

    private final String path;

    public RenameEvent(SftpClient connection, String name, String target, String path) {
        super(connection);
        Assert.notNull(name);
        Assert.notNull(target);
        Assert.notNull(path);
        this.name = name;
        this.target = target;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public String getPath() {
        return path;
    }

    /**
     * Host name of the connection.
     */
    public String getHost() {
        // Read from the connection on each call, not stored with the event.
        return getConnection().getHost();
    }

    public void dispatch(ProgressListener listener) {
        listener.renameFile(this);
    }
}
