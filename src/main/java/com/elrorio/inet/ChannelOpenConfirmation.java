/*
 * Message of type 91 carrying a recipient channel, a sender channel, an initial window size, a
 * maximum packet size and a block of trailing bytes. readFrom parses these from a stream and
 * builds the object. writeTo emits the type through AbstractMessage and then the four numbers.
 * accept hands the object to a ChannelMessageHandler through visitChannelOpenConfirmation, and
 * toString joins each field behind its own label.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelOpenConfirmation extends AbstractMessage implements ChannelMessageVisitor {

    /**
     * Passed to the AbstractMessage constructor as this message's type code.
     */
    public static final int CHANNEL_TYPE = 91;
    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;
    private static final String[] xorLabels = {
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars(""))
    };

    /**
     * Reads the four unsigned ints in the same order writeTo writes them: recipient, sender,
     * window size, maximum packet size.
     */
    public static ChannelOpenConfirmation readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        long recipientChannel = UnsignedInt.readUnsignedInt(stream);
        long senderChannel = UnsignedInt.readUnsignedInt(stream);
        long initialWindowSize = UnsignedInt.readUnsignedInt(stream);
        long maxPacketSize = UnsignedInt.readUnsignedInt(stream);
        // The data length is whatever stream.available() reports after the four numbers, so a
        // stream with nothing left gives a zero-length array.
        byte[] data = new byte[stream.available()];
        ByteStreamReader.readFully(data, stream);
        return new ChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize, data);
    }

    /**
     * Stores every argument as given; only readFrom asserts its input is non-null.
     */
    public ChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data) {
        super(CHANNEL_TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public void writeTo(OutputStream stream) throws IOException {
        // The superclass writes its part first, so the type comes before the channel fields.
        super.writeTo(stream);
        UnsignedInt.writeUnsignedInt(recipientChannel, stream);
        UnsignedInt.writeUnsignedInt(senderChannel, stream);
        UnsignedInt.writeUnsignedInt(initialWindowSize, stream);
        UnsignedInt.writeUnsignedInt(maxPacketSize, stream);
    }

    public long getRecipientChannel() {
        return recipientChannel;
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

    public byte[] getData() {
        return data;
    }

    /**
     * Double dispatch: the handler picks its own code for this message type through the visit
     * method.
     */
    public void accept(ChannelMessageHandler handler) {
        Assert.notNull(handler);
        handler.visitChannelOpenConfirmation(this);
    }

    public String toString() {
        int counter = ChannelOpenPacket.counter;
        StringBuffer buffer = new StringBuffer();
        // Label 2 opens the text, and each field follows its own label: 1 for recipient, 0 for
        // sender, 4 for window size and 3 for maximum packet size.
        buffer.append(xorLabels[2]);
        buffer.append(new StringBuffer().append(xorLabels[1]).append(recipientChannel).toString());
        buffer.append(new StringBuffer().append(xorLabels[0]).append(senderChannel).toString());
        buffer.append(new StringBuffer().append(xorLabels[4]).append(initialWindowSize).toString());
        buffer.append(new StringBuffer().append(xorLabels[3]).append(maxPacketSize).toString());
        String result = buffer.toString();
        if(Event.eventToggle) {
            counter++;
            ChannelOpenPacket.counter = counter;
        }
        return result;
    }

    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 40;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            // Same cycling XOR as in the other classes, here with this class's five-entry key.
            current[index] = (char)(c ^ new int[] {117, 125, 65, 87, 40}[i % 5]);
        }
        return new String(result).intern();
    }
}
