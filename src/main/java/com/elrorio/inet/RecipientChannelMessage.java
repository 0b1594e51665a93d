/*
 * Message type 96 whose only field is a recipient channel number, sent as an unsigned 32-bit
 * integer after whatever the superclass writes. `readFrom` reads only that integer. The message
 * can reach handlers two ways: `accept(ChannelMessageHandler)` routes it by its channel number,
 * and `accept(MessageVisitor2)` lets a visitor handle it by type.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientChannelMessage extends AbstractMessage implements ChannelMessageVisitor, ChannelRecipient {

    public static final int messageType = 96;

    private final long recipientChannel;

    public static RecipientChannelMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // Reads only the channel; the caller must already have consumed any type prefix the
        // superclass writes.
        long recipientChannel = UnsignedInt.readUnsignedInt(in);

        return new RecipientChannelMessage(recipientChannel);
    }

    public RecipientChannelMessage(long recipientChannel) {
        super(messageType);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUnsignedInt(this.recipientChannel, out);
    }

    public long getRecipientChannel() {
        return this.recipientChannel;
    }

    public void accept(ChannelMessageHandler handler) {
        Assert.notNull(handler);
        // Passes the channel number so the handler can route the message to the matching channel.
        handler.dispatchTo(this.recipientChannel, this);
    }

    public void accept(MessageVisitor2 handler) {
        Assert.notNull(handler);
        handler.visit(this);
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(strings[1]);
        // Appends the channel number after a decoded label.
        result.append(strings[0] + this.recipientChannel);
        return result.toString();
    }
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            // A one-character input is XORed here once more before `xorDecode`.
            result[0] = (char) (result[0] ^ 118);
        }

        return result;
    }

    // XORs each char with a repeating five-value key.
    private static String xorDecode(char[] str) {
        char[] chars = str;
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            int position = i % 5;
            chars[i] = (char) (chars[i] ^ ((0 < position ? (1 < position ? (2 < position ? (3 < position ? (4 < position ? 118
                    : 118) : 106) : 65) : 79) : 101)));
        }

        return new String(chars).intern();
    }

}
