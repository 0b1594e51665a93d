/*
 * Adapts one session channel of a secure shell connection to the Connection interface. The streams
 * and closed state come from the channel, and the remote address and port come from the connection
 * parameters. The timeout is only stored here. Closing shuts down the channel and also the whole
 * secure shell connection, so each instance owns both.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.ChannelOpenInfo;
import com.elrorio.inet.ClientConnection;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection carried by a session channel of a secure shell connection.
 */
public class ConnectionInfo implements Connection {

    private final ClientConnection connection;

    private final SessionChannel channel;

    private final ConnectionParameters parameters;

    private long timeout;

    public ConnectionInfo(ClientConnection connection, SessionChannel channel, ConnectionParameters parameters) {
        this.connection = connection;
        this.channel = channel;
        this.parameters = parameters;
    }

    /**
     * @return the session channel of the connection
     */
    public SessionChannel getChannel() {
        return channel;
    }

    /**
     * Window and packet sizes of the channel.
     */
    public ChannelOpenInfo getInfo() {
        return channel.getConfig();
    }

    public String getRemoteAddress() {
        return parameters.getHost();
    }

    public int getRemotePort() {
        return parameters.getPort();
    }

    /**
     * A channel has no local endpoint here, so the address is null and the port is -1.
     */
    public String getLocalAddress() {
        return null;
    }

    public int getLocalPort() {
        return -1;
    }

    /**
     * The value is only held; nothing in this class applies it to the channel's streams.
     */
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public InputStream getInputStream() {
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() {
        return channel.getOutputStream();
    }

    /**
     * The channel is shut down first, and then the carrying connection is closed without
     * condition.
     */
    public void close() {
        channel.shutdown();
        connection.close();
    }

    public boolean isClosed() {
        return channel.isClosed();
    }
}
