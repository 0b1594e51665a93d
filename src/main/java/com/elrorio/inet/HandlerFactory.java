/*
 * Factory contract that builds an AbstractMessage from a ChannelOpenPacket and its
 * SshConnectionHandler.
 */
package com.elrorio.inet;

public interface HandlerFactory
{

    public abstract AbstractMessage create(ChannelOpenPacket openpacket, SshConnectionHandler session);
}
