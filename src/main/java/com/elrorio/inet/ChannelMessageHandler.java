/*
 * A visitor over channel-level message kinds with one visit method per kind, plus dispatchTo,
 * which receives a recipient channel number with the message so RecipientChannelMessage3.accept
 * can route by channel.
 */
package com.elrorio.inet;

public interface ChannelMessageHandler {
    public void visitGlobalRequest(GlobalRequest message);
    public void visitKeepAlive(KeepAliveMessage message);
    public void visitBinaryPacket(BinaryPacket message);
    public void visitChannelOpen(ChannelOpenPacket message);
    public void visitChannelOpenConfirmation(ChannelOpenConfirmation message);
    public void visitChannelOpenFailure(ChannelOpenFailureMessage message);
    public void dispatchTo(long recipientChannel, AbstractMessage message);
}
