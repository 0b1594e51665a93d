package com.elrorio.inet.codec;

import com.elrorio.inet.SessionChannel;

/**
 * Opens a session channel and starts nothing on it: its user runs its own command.
 */
public class ChannelFactory extends ConnectionStrategy {

    /**
     * The constructor takes the send size first, so the packet size is passed as the send size and
     * the window size as the receive size.
     */
    private static final int WINDOW_SIZE = 65535;
    private static final int MAX_PACKET_SIZE = 32768;

    public ChannelFactory() {
        super(MAX_PACKET_SIZE, WINDOW_SIZE);
    }

    /**
     * Starts nothing: neither a command nor a subsystem runs, so the user of the channel must
     * start one.
     */
    protected void start(SessionChannel channel, String name) {
    }
}
