package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The parameters of an open channel: its type, its id and window on this side, and its id, window
 * and largest packet on the other side.
 */
public class ChannelOpenInfo {

    private final String name;
    private final long channelId;
    /**
     * Window and largest packet of this side, which the other side must keep to.
     */
    private final long receiveLimit;
    private final long maxReceivePacket;
    /**
     * Id, window and largest packet that the other side announced.
     */
    private final long remoteChannelId;
    private final long initialWindow;
    private final long maxChunkSize;

    /**
     * Only the name is checked; no id, window or size is range-checked.
     */
    public ChannelOpenInfo(String name, long channelId, long receiveLimit, long maxReceivePacket,
            long remoteChannelId, long initialWindow, long maxChunkSize) {
        Assert.notNull(name);
        this.name = name;
        this.channelId = channelId;
        this.receiveLimit = receiveLimit;
        this.maxReceivePacket = maxReceivePacket;
        this.remoteChannelId = remoteChannelId;
        this.initialWindow = initialWindow;
        this.maxChunkSize = maxChunkSize;
    }

    /**
     * Returns the channel type.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the channel's id on this side.
     */
    public long getChannelId() {
        return channelId;
    }

    /**
     * Returns the window that this side grants the other.
     */
    public long getReceiveLimit() {
        return receiveLimit;
    }

    /**
     * Returns the largest packet that this side takes.
     */
    public long getMaxReceivePacket() {
        return maxReceivePacket;
    }

    /**
     * Returns the channel's id on the other side, which the packets sent on it name.
     */
    public long getWindowSize() {
        return remoteChannelId;
    }

    /**
     * Returns the window that the other side granted.
     */
    public long getInitialWindow() {
        return initialWindow;
    }

    /**
     * Returns the largest packet that the other side takes.
     */
    public long getMaxChunkSize() {
        return maxChunkSize;
    }
}
