package com.elrorio.inet.codec;

import com.elrorio.inet.ChannelException;
import com.elrorio.inet.ClientConnection;
import com.elrorio.inet.SessionChannel;

import java.io.IOException;

/**
 * Opens the session channel of a file transfer session on a secure shell connection and starts
 * the server side of the protocol in it.
 */
public abstract class ConnectionStrategy {

    private final int sendBufferSize;

    private final int receiveBufferSize;

    protected ConnectionStrategy(int sendBufferSize, int receiveBufferSize) {
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    public SessionChannel open(ClientConnection connection, String name) throws IOException, ChannelException {
        // openSocket takes the receive size first, the reverse of the constructor.
        // ChannelFactory's send 32768 and receive 65535 therefore arrive as 65535, 32768.
        SessionChannel channel = connection.openSocket(receiveBufferSize, sendBufferSize);
        // If the start fails, the channel is shut and the error is rethrown unchanged; closing the
        // secure shell connection is left to the caller.
        try {
            start(channel, name);
        } catch (IOException e) {
            channel.shutdown();
            throw e;
        } catch (ChannelException e) {
            channel.shutdown();
            throw e;
        }
        return channel;
    }

    protected abstract void start(SessionChannel channel, String name) throws IOException, ChannelException;
}
