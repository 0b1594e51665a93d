package com.elrorio.inet;

/**
 * Visitor with one visit overload per message type. Java picks the overload at compile time from
 * the argument's static type, not its runtime class.
 */
public interface MessageVisitor2 {
    void visit(AbstractMessage message);

    void visit(ChannelData message);

    void visit(RecipientChannelMessage message);

    void visit(ChannelData2 message);

    void visit(RecipientChannelMessage2 message);

    void visit(ChannelRequest message);

    void visit(RecipientChannelMessage3 message);

    void visit(WindowAdjustMessage message);

    void visit(ChannelFailure message);
}
