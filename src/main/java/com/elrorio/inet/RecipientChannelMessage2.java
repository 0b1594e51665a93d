/*
 * Message with code 97 that carries one recipient channel number. readFrom reads only that number,
 * through UnsignedInt, and builds the message from it. writeTo writes whatever
 * AbstractMessage.writeTo emits and then the number. One accept method lets a channel handler
 * route the message by its channel; the other lets a MessageVisitor2 visit it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientChannelMessage2 extends AbstractMessage implements ChannelMessageVisitor, ChannelRecipient
{
    public static final int MESSAGE_CODE = 97;
    private final long recipientChannel;
    /**
     * Text pieces for toString, built once when the class loads.
     */
    private static final String[] messageStrings = {decryptString(toXorChars("")), decryptString(toXorChars(""))};

    public static RecipientChannelMessage2 readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        long recipientChannel = UnsignedInt.readUnsignedInt(stream);
        return new RecipientChannelMessage2(recipientChannel);
    }

    public RecipientChannelMessage2(long recipientChannel) {
        super(MESSAGE_CODE);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        UnsignedInt.writeUnsignedInt(this.recipientChannel, stream);
    }

    public long getRecipientChannel() {
        return this.recipientChannel;
    }

    public void accept(ChannelMessageHandler handler) {
        Assert.notNull(handler);
        // The handler gets the channel number together with the message, so it can route by
        // channel.
        handler.dispatchTo(this.recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    /**
     * The output is the first piece, then the second piece with the channel number appended.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(messageStrings[0]);
        buffer.append(messageStrings[1] + this.recipientChannel);
        return buffer.toString();
    }

    /**
     * Flips the only char of a one-character string with a fixed char; text of any other length
     * comes back as its char array unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '=';
        }

        return chars;
    }

    /**
     * Replaces each char by its XOR with a key picked by the index modulo 5, and returns the
     * interned result.
     */
    private static String decryptString(char[] chars) {
        for(int index = 0; index < chars.length; ++index) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 61;
                    break;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
}
