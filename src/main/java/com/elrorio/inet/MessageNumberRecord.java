/*
 * Message of type 3 that carries a single unsigned 32-bit message number. There are two read/write
 * pairs. One works on raw streams through UnsignedInt. The other works through DataReader and
 * StreamWriter. Each writeTo lets super emit the header first and then appends the number. Each
 * readFrom reads only the number field.
 */
package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageNumberRecord extends AbstractMessage {

    public static final int TYPE_MESSAGE_NO = 3;
    /**
     * Held as a long because an unsigned 32-bit value, such as 4294967295, does not fit in an int.
     */
    private final long messageNo;

    public static MessageNumberRecord readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long messageNo = UnsignedInt.readUnsignedInt(in);
        return new MessageNumberRecord(messageNo);
    }

    /**
     * Does the same as the stream variant, but returns the wider AbstractMessage type.
     */
    public static AbstractMessage readFrom(DataReader reader) throws IOException {
        Assert.notNull(reader);
        long messageNo = reader.readUnsignedInt();
        return new MessageNumberRecord(messageNo);
    }

    public MessageNumberRecord(long messageNo) {
        super(TYPE_MESSAGE_NO);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return messageNo;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUnsignedInt(messageNo, out);
    }

    public void writeTo(StreamWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUnsignedInt(messageNo);
    }

    /**
     * The output is the decoded prefix followed by the number in decimal.
     */
    public String toString() {
        return new StringBuffer().append(prefix)
                .append(messageNo)
                .toString();
    }

    /**
     * Initialised once at class load from a single literal, using the XOR cycle below.
     */
    private static final String prefix = decodeChars(toKeyChars(""));
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 72;
        }
        return key;
    }

    /**
     * Keys cycle 107, 54, 39, 91, 72 by i % 5.
     */
    private static String decodeChars(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 107; break;
            case 1 : key = 54; break;
            case 2 : key = 39; break;
            case 3 : key = 91; break;
            default : key = 72; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

}
