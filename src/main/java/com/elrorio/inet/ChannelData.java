/*
 * Represents one message that carries a byte payload addressed to a single recipient channel,
 * using type code 94. readFrom parses the channel number and then a length-prefixed byte block,
 * and writeTo emits whatever the superclass writes followed by the same two fields in the same
 * order, so the two methods must change together. The two accept overloads route the message
 * either to a channel handler keyed by the recipient channel or to a general visitor. The display
 * text comes from a static string table that is built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelData extends AbstractMessage implements ChannelMessageVisitor, ChannelRecipient {
    /**
     * Handed to the superclass constructor, so every instance reports this type code.
     */
    public static final int CHANNEL_DATA_TYPE = 94;
    private final long recipientChannel;
    private final byte[] data;

    /**
     * Reads only the channel number and then the byte block, in the order writeTo uses after its
     * super call.
     */
    public static ChannelData readFrom(InputStream source) throws IOException {
        Assert.notNull(source);
        long readUnsignedInt = UnsignedInt.readUnsignedInt(source);
        byte[] readPrefixedBytes = ByteBlock.readPrefixedBytes(source);
        return new ChannelData(readUnsignedInt, readPrefixedBytes);
    }

    public ChannelData(long recipientChannel, byte[] data) {
        super(CHANNEL_DATA_TYPE);
        this.recipientChannel = recipientChannel;
        // The array is kept by reference, so later changes made by the caller show through
        // getData.
        this.data = data;
    }

    public void writeTo(OutputStream target) throws IOException {
        super.writeTo(target);
        UnsignedInt.writeUnsignedInt(recipientChannel, target);
        ByteBlock.writePrefixedBytes(data, target);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(ChannelMessageHandler handler) {
        Assert.notNull(handler);
        // Passes the channel number so the handler can pick the target for this message.
        handler.dispatchTo(recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        // The output is strings[1], then strings[0] followed directly by the decimal channel
        // number.
        buffer.append(strings[0] + recipientChannel);
        return buffer.toString();
    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] toXorChars(String s) {
        char[] litChars = s.toCharArray();
        // toCharArray returns a fresh array, so the literal itself is not changed. The
        // single-character key 0x50 is the same key decodeString uses at position 4.
        if (litChars.length == 1) {
            litChars[0] = (char) (litChars[0] ^ 0x50);
        }

        return litChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] encoded) {
        int index = 0;
        for (int length = encoded.length; length > index; index++) {
            char c = encoded[index];
            // index % 5 picks the key. Positions 0, 5, 10 use 0x70, and position 1 uses 0x3c. For
            // example, index 7 gives 7 % 5 = 2, so the key is 0x61.
            switch (index % 5) {
                case 1: {

                    c ^= 0x3c;
                    break;
                }
                case 2: {

                    c ^= 0x61;
                    break;
                }
                case 3: {

                    c ^= 0x2f;
                    break;
                }
                case 4: {

                    c ^= 0x50;
                    break;
                }
                default: {

                    c ^= 0x70;
                    break;
                }
            }

            encoded[index] = c;
        }

        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(encoded).intern();

    }


    static {

        // Runs once during class initialisation, before toString can read the table.
        strings = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    }

    private static final String[] strings;
}
