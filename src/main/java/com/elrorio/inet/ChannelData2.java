/*
 * Channel data message with packet type 95 that carries a recipient channel number, a data type
 * code and a byte block. readFrom reads only these three body fields, in the same order that
 * writeTo writes them after the superclass output. accept either routes the message through a
 * handler, keyed by recipient channel, or passes it to a visitor. toString builds its text from a
 * table of labels that is filled once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelData2 extends AbstractMessage implements ChannelMessageVisitor, ChannelRecipient {

    public static final int PACKET_TYPE = 95;
    public static final int VERSION = 1;

    private final long recipientChannel;
    private final long dataTypeCode;
    private final byte[] data;
    /**
     * Each entry goes through prepare and then decode during class initialisation; toString uses
     * them in the order 0, 2, 1.
     */
    private static final String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")) };

    public static ChannelData2 readFrom(InputStream in)
throws IOException
{
        Assert.notNull(in);
        // The field order here must match writeTo, or values will be read into the wrong fields.
        long recipientChannel = UnsignedInt.readUnsignedInt(in);
        long dataTypeCode = UnsignedInt.readUnsignedInt(in);
        byte[] data = ByteBlock.readBytes(in);
        return new ChannelData2(recipientChannel, dataTypeCode, data);
    }

    public ChannelData2(long recipientChannel, long dataTypeCode, byte[] data) {
        super(PACKET_TYPE);
        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        // The array is kept by reference and not copied, so getData hands back this same array.
        this.data = data;
    }

    public void writeTo(OutputStream out)
throws IOException
{
        // The superclass output comes first, followed by the three fields that readFrom parses.
        super.writeTo(out);
        UnsignedInt.writeUnsignedInt(recipientChannel, out);
        UnsignedInt.writeUnsignedInt(dataTypeCode, out);
        ByteBlock.writeBytes(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getDataTypeCode() {
        return dataTypeCode;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(ChannelMessageHandler v) {
        Assert.notNull(v);
        // The handler is given the channel number as well as the message, so it can pick the
        // target channel itself.
        v.dispatchTo(recipientChannel, this);
    }

    public void accept(MessageVisitor2 v) {
        Assert.notNull(v);
        v.visit(this);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(strings[0]);
        // Label index 2 goes before the recipient channel and index 1 before the data type code.
        b.append(strings[2] + recipientChannel);
        b.append(strings[1] + dataTypeCode);
        return b.toString();
    }

    // Short strings get their first character masked before decoding.
    private static char[] prepare(String s) {
        char[] t = s.toCharArray();
        // Only one-character input is pre-masked, so a single character c ends up as c ^ 76 ^ '6'
        // after decode.
        if(t.length == 1) {
            t[0] ^= 76;
        }
        return t;
    }

    // Decodes in place with a repeating five-character XOR key.
    private static String decode(char[] s) {
        int i = 0, j = s.length;
        for(char[] t = s; j > i; i++) {
            // The key position cycles through i % 5; for example, index 7 gives 2, so it is XORed
            // with ','.
            int k = i, l = i%5;
            int m;
            switch(l) {
                case 0:
                    m = '6';
                    break;
                case 1:
                    m = 'f';
                    break;
                case 2:
                    m = ',';
                    break;
                case 3:
                    m = 't';
                    break;
                default:
                    m = 'L';
                    break;
            }
            t[k] = (char)(t[k] ^ m);
        }
        // The string is interned, so equal results share one instance.
        return new String(s).intern();
    }

}
