/*
 * Connection-protocol message with code 100 that names the channel whose request failed; it is
 * written as the base message followed by the channel number, read back by readFrom, and routed
 * either by channel number through a ChannelMessageHandler or directly to a MessageVisitor2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reply to a channel request: the request failed.
 */
public class ChannelFailure extends AbstractMessage implements ChannelMessageVisitor, ChannelRecipient {

    public static final int CHANNEL_CODE = 100;

    private final long recipientChannel;

    /**
     * Reads only the channel number, so the stream must already be past whatever the base class
     * writes.
     */
    public static ChannelFailure readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        return new ChannelFailure(UnsignedInt.readUnsignedInt(inputStream));
    }

    public ChannelFailure(long recipientChannel) {
        super(CHANNEL_CODE);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        UnsignedInt.writeUnsignedInt(recipientChannel, outputStream);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void accept(ChannelMessageHandler handler) {
        Assert.notNull(handler);
        handler.dispatchTo(recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        return "CHANNEL_FAILURE " + recipientChannel;
    }
}
