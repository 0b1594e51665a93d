/*
 * A message of type 99 that carries only a recipient channel number, written after the base
 * message fields as an unsigned int. readFrom reads that number back and builds the message.
 * accept hands the message either to a ChannelMessageHandler, which gets the channel number so it
 * can route by channel, or to a MessageVisitor2 through its visit method.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message that carries a recipient channel.
 */
public class RecipientChannelMessage3 extends AbstractMessage implements ChannelMessageVisitor, ChannelRecipient {
    public static final int CHANNEL_CODE = 99;
    private final long recipientChannel;
    private static final String[] strings;

    /**
     * Create an instance from the specified stream.
     *
     * @param inputStream the stream from which to create the message
     * @return the new instance
     * @throws IOException          if an I/O error occurs
     */
    public static RecipientChannelMessage3 readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        // Only the channel number is read here; nothing that precedes it in the stream is consumed
        // by this method.
        long number = UnsignedInt.readUnsignedInt(inputStream);
        return new RecipientChannelMessage3(number);
    }

    /**
     * Create an instance.
     *
     * @param message the recipient channel
     */
    public RecipientChannelMessage3(long message) {
        super(CHANNEL_CODE);
        this.recipientChannel = message;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // The base fields are written first and the channel last, so the channel is the final
        // field of the encoding.
        super.writeTo(outputStream);
        UnsignedInt.writeUnsignedInt(this.recipientChannel, outputStream);
    }

    /**
     * Get the recipient channel.
     *
     * @return the recipient channel
     */
    public long getRecipientChannel() {
        return this.recipientChannel;
    }

    @Override
    public void accept(ChannelMessageHandler visitor) {
        Assert.notNull(visitor);
        // Unlike the type-specific visit methods of ChannelMessageHandler, this goes through
        // dispatchTo and passes the channel number with the message.
        visitor.dispatchTo(this.recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The text is strings[1] followed by strings[0] and the channel number; for channel 7 it
        // ends in "7".
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        buffer.append(new StringBuffer().append(strings[0]).append(this.recipientChannel).toString());
        return buffer.toString();
    }

    static {
        String[] a = new String[2];
        a[0] = fromXorChars(toXorChars(""));
        a[1] = fromXorChars(toXorChars(""));
        strings = a;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x15;
        }
        return a;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo 5 (54, 61, 65, 47, 21),
     * then interns the result. toXorChars has already XORed a one-character input with 0x15.
     */
    private static String fromXorChars(char[] cipherText) {
        char[] xorChars = cipherText;
        for (int i = 0, len = cipherText.length; i < len; i++) {
            int mask;
            int index = i % 5;
            switch (index) {
                case 0: {
                    mask = 54;
                    break;
                }
                case 1: {
                    mask = 61;
                    break;
                }
                case 2: {
                    mask = 65;
                    break;
                }
                case 3: {
                    mask = 47;
                    break;
                }
                default: {
                    mask = 21;
                    break;
                }
            }
            xorChars[i] ^= mask;
        }
        return (new String(xorChars)).intern();
    }
}
