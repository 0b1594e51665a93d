/*
 * Reports to a ProgressListener, through connected, that an SFTP client has connected and logged
 * in.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;

/**
 * The client connected and logged in.
 */
public class ConnectEvent extends ProgressEvent {

    /**
     * The host name is stored as the caller gave it, while the user name is read from the
     * connection.
     */
    private final String hostName;

    public ConnectEvent(SftpClient connection, String hostName) {
        super(connection);
        Assert.notNull(hostName);
        this.hostName = hostName;
    }


    public String getHost() {
        return hostName;
    }

    /**
     * User name of the connection.
     */
    public String getUsername() {
        // Read from the connection on each call, so it shows the connection's current value.
        return getConnection().getUsername();
    }

    public void dispatch(ProgressListener listener) {
        listener.connected(this);
    }
}
