package com.elrorio.inet.codec;

import com.elrorio.inet.ChannelException;
import com.elrorio.inet.SessionChannel;

import java.io.IOException;

/**
 * Starts the protocol by executing the server program in the session channel.
 */
public class PlainStrategy extends ConnectionStrategy {

    /**
     * The sizes go on to ConnectionStrategy in send, receive order.
     */
    public PlainStrategy(int sendBufferSize, int receiveBufferSize) {
        super(sendBufferSize, receiveBufferSize);
    }

    /**
     * The name is the command line the server runs, not a subsystem name.
     */
    protected void start(SessionChannel channel, String name) throws IOException, ChannelException {
        channel.execute(name);
    }
}
