/*
 * Message of type 93 carrying a recipient channel number and a count of bytes to add, both kept as
 * longs and written with UnsignedInt. readFrom parses only the two values, while writeTo first
 * lets the superclass write its part, then emits the same two values in the same order. The
 * message can be routed either to a channel handler, keyed by recipient channel, or to a general
 * message visitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WindowAdjustMessage extends AbstractMessage implements ChannelMessageVisitor, ChannelRecipient {

    public static final int messageType = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    private static final String[] labels = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Reads only the two values. Whatever super.writeTo emits before them must already have been
     * consumed by the caller.
     */
    public static WindowAdjustMessage readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        long recipientChannel = UnsignedInt.readUnsignedInt(inputStream);
        long bytesToAdd = UnsignedInt.readUnsignedInt(inputStream);
        return new WindowAdjustMessage(recipientChannel, bytesToAdd);
    }

    /**
     * Neither value is range-checked here. Out-of-range values are left to writeUnsignedInt when
     * the message is written.
     */
    public WindowAdjustMessage(long recipientChannel, long bytesToAdd) {
        super(messageType);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // The superclass part comes first, then channel and byte count in the order readFrom
        // expects them.
        super.writeTo(outputStream);
        UnsignedInt.writeUnsignedInt(recipientChannel, outputStream);
        UnsignedInt.writeUnsignedInt(bytesToAdd, outputStream);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    public void accept(ChannelMessageHandler visitor) {
        Assert.notNull(visitor);
        // Passing recipientChannel lets the handler pick the target channel before it sees the
        // message.
        visitor.dispatchTo(recipientChannel, this);
    }

    public void accept(MessageVisitor2 messageVisitor) {
        Assert.notNull(messageVisitor);
        // The general path gives the whole message to the visitor, with no channel lookup.
        messageVisitor.visit(this);
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // The result reads labels[0], then labels[1] followed by the channel, then labels[2]
        // followed by the byte count.
        stringBuffer.append(labels[0]);

        String label = new StringBuffer().append(labels[1]).append(recipientChannel).toString();
        stringBuffer.append(label);

        label = new StringBuffer().append(labels[2]).append(bytesToAdd).toString();
        stringBuffer.append(label);

        return stringBuffer.toString();
    }

    // String constants are stored XOR-masked and unmasked on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x27 here, then with 35 at index 0 in decode.
            chars[0] ^= 0x27;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 2 gives key 23, and index 12 gives 23 as well because 12 % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
