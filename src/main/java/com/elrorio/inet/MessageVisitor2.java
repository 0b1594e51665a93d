package com.elrorio.inet;

public interface MessageVisitor2 {
    void visit(AbstractMessage message);

    void visit(ChannelData message);

    void visit(RecipientChannelMessage message);

    void visit(ChannelData2 message);

    void visit(ChannelCloseMessage message);

    void visit(ChannelRequest message);

    void visit(ChannelSuccessMessage message);

    void visit(WindowAdjustMessage message);

    void visit(ChannelEofMessage message);
}
