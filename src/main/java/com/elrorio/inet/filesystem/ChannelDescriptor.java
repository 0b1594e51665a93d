/*
 * An access control entry whose four parts are checked as non-null by Assert at construction. The
 * option objects stay mutable after that.
 */
package com.elrorio.inet.filesystem;

import com.elrorio.util.Assert;

/**
 * An access control entry: type, flags, access mask and the user or group it names.
 */
public class ChannelDescriptor {

    public static int flowCounter;

    private final ChannelType type;

    private final ChannelOptions channelOptions;

    private final ConnectionOptions connectionOptions;

    private final String name;

    /**
     * The option objects are kept by reference, so later setter calls on them change what this
     * entry reports and prints.
     */
    public ChannelDescriptor(ChannelType type, ChannelOptions channelOptions, ConnectionOptions connectionOptions, String name) {
        Assert.notNull(type);
        Assert.notNull(channelOptions);
        Assert.notNull(connectionOptions);
        Assert.notNull(name);
        this.type = type;
        this.channelOptions = channelOptions;
        this.connectionOptions = connectionOptions;
        this.name = name;
    }

    public ChannelType getType() {
        return type;
    }

    public ChannelOptions getChannelOptions() {
        return channelOptions;
    }

    public ConnectionOptions getConnectionOptions() {
        return connectionOptions;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins the four parts with single spaces, for example "ACCESS_ALLOWED fileInherit
     * readData,writeData staff". An empty flag set prints as nothing, which leaves two spaces in a
     * row.
     */
    public String toString() {
        return type + " " + channelOptions + " " + connectionOptions + " " + name;
    }
}
