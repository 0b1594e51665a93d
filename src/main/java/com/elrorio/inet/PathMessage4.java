/*
 * Packet carrying a single path string under type code 19. readFrom reads a sequence number and
 * then the string, and sets the sequence on the new packet. writeTo writes the superclass data
 * followed by the string. accept dispatches to a RequestVisitor, and toString puts a text built at
 * class load before the path.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage4 extends Packet implements Visitable {

    /**
     * Passed to the Packet constructor, so every instance reports this type.
     */
    public final static int typeCode = 19;

    private final String path;

    public static Packet readFrom(InputStream in) throws IOException {

        long   sequence = UnsignedInt.readUnsignedInt(in);
        Packet packet   = (Packet) new PathMessage4(ByteBlock.readString(in));

        packet.setSequence(sequence);
        return packet;

    }

    public PathMessage4(String path) {

        super(typeCode);

        // path is required because writeTo and toString use it directly.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException {

        super.writeTo(out);
        ByteBlock.writeString(this.path, out);
    }

    public Packet accept(MessageVisitor3 queue) throws IOException {

        Assert.notNull(queue);
        // The visitor is cast to RequestVisitor, so any other MessageVisitor3 makes this throw
        // ClassCastException.
        return ((RequestVisitor)queue).visit(this);
    }

    public String toString() {
        return new StringBuffer().append(suffix).append(path).toString();
    }

    private final static String suffix;
    static {
        suffix = decodeChars(toKeyChars(""));
    }

    private static char[] toKeyChars(String s) {

        char buf[] = s.toCharArray();
        if(buf.length == 1)
            buf[0] ^= (char)71;
        return buf;
    }

    /**
     * XORs each char in place with a five-value key chosen by index modulo 5, then interns.
     */
    private static String decodeChars(char ac[]) {

        char ac1[];
        int i = (ac1 = ac).length;
        for(int j = 0; i > j; j++)
            ac1[j] ^= (char)(j % 5 == 0 ? 56 : j % 5 == 1 ? 81 : j % 5 == 2 ? 70 : j % 5 == 3 ? 116 : 71);

        return (new String(ac1)).intern();
    }
}
