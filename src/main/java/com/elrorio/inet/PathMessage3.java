/*
 * A Packet with type code 0x11 that carries a single path string. readFrom reads the unsigned
 * sequence number and then the string, while writeTo writes the base packet header and then the
 * string. accept hands the message to a MessageVisitor3 and returns whatever packet the visitor
 * produces. This lets callers act on the message type without casting.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage3 extends Packet implements Visitable {

    public static final int PATH_CODE = 0x11; // 17

    private final String path;

    public static Packet readFrom(InputStream in) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(in);
        // The sequence comes before the path on the wire and is applied after construction.
        Packet aMessage = new PathMessage3(ByteBlock.readString(in));
        aMessage.setSequence(sequence);
        return aMessage;
    }

    public PathMessage3(String path) {
        super(PATH_CODE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writeString(path, out);
    }

    public Packet accept(MessageVisitor3 visitor)
        throws IOException
    {
        // A null visitor fails this assertion before any dispatch happens.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        return labels + path;
    }

    private static final String labels = decodeChars(toKeyChars(""));

    private static char[] toKeyChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x58;
        }
        return keySet;
    }

    private static String decodeChars(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x26 : i % 5 == 1 ? 0x21 : i % 5 == 2 ? 0x62 : i % 5 == 3 ? 0x18 : 0x58));
        }
        return new String(encodedChars).intern();
    }
}
