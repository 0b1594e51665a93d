package com.elrorio.inet.codec;

import com.elrorio.inet.ChannelException;
import com.elrorio.inet.SessionChannel;

import java.io.IOException;

/**
 * Starts the protocol as a subsystem of the session channel.
 */
public class SecureStrategy extends ConnectionStrategy {

    /**
     * The sizes go on to ConnectionStrategy in send, receive order.
     */
    public SecureStrategy(int sendBufferSize, int receiveBufferSize) {
        super(sendBufferSize, receiveBufferSize);
    }

    /**
     * The name is the subsystem to request, not a command line.
     */
    protected void start(SessionChannel channel, String name) throws IOException, ChannelException {
        channel.requestSubsystem(name);
    }
}
