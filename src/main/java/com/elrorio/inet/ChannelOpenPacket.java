/*
 * Message with code 90 that asks to open a channel; readFrom and writeTo mirror each other field
 * by field, with the type-specific data as the unprefixed tail of the packet, and accept hands the
 * packet to a ChannelMessageHandler as a channel open.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Secure shell packet that asks to open a channel: its type, the sender's channel id, the sender's
 * initial window size and largest packet, and data that depend on the type.
 */
public class ChannelOpenPacket extends AbstractMessage implements ChannelMessageVisitor {

    public static final int TYPE_CODE = 90;

    public static int counter;
    public static int debugFlag;

    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public static ChannelOpenPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The channel type is a length-prefixed string read as US-ASCII; like readFrom as a whole,
        // this starts after the part the base class writes.
        String type = new String(ByteBlock.readPrefixedBytes(in), "US-ASCII");
        long sender = UnsignedInt.readUnsignedInt(in);
        long window = UnsignedInt.readUnsignedInt(in);
        long maxPacket = UnsignedInt.readUnsignedInt(in);
        // The data has no length of its own: it is everything the stream reports as available, so
        // the stream must end where the packet ends, as a byte array stream does.
        byte[] data = new byte[in.available()];
        com.elrorio.inet.io.ByteStreamReader.readFully(data, in);
        return new ChannelOpenPacket(type, sender, window, maxPacket, data);
    }

    public ChannelOpenPacket(String channelType, long senderChannel, long initialWindowSize, long maxPacketSize,
            byte[] data) {
        super(TYPE_CODE);
        Assert.notNull(channelType);
        Assert.notNull(data);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writePrefixedBytes(channelType.getBytes("US-ASCII"), out);
        UnsignedInt.writeUnsignedInt(senderChannel, out);
        UnsignedInt.writeUnsignedInt(initialWindowSize, out);
        UnsignedInt.writeUnsignedInt(maxPacketSize, out);
        // Written raw, without a length, as the last field; readFrom takes the stream's remainder
        // to get it back.
        out.write(data);
    }

    public String getChannelType() {
        return channelType;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    /**
     * Returns the data that depend on the channel type.
     */
    public byte[] getData() {
        // Returns the held array itself, so changes by the caller show in later writes.
        return data;
    }

    public void accept(ChannelMessageHandler handler) {
        Assert.notNull(handler);
        handler.visitChannelOpen(this);
    }

    public String toString() {
        return "CHANNEL_OPEN " + channelType + " " + senderChannel;
    }
}
