package com.elrorio.inet;

public interface ChannelMessageHandler {
    public void visit(AbstractMessage message);

    public void visit(GlobalRequest message);

    public void visit(KeepAliveMessage message);

    public void visit(BinaryPacket message);

    public void visit(ChannelOpenPacket message);

    public void visit(ChannelOpenConfirmation message);

    public void visit(ChannelOpenFailureMessage message);

    public void visit(long recipientChannel, AbstractMessage message);
}
