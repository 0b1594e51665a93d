/*
 * Packet of type 14 that carries a path and its attribute record set. writeTo writes the base
 * packet fields, then the path string, then the attributes. readFrom reads a sequence id, the path
 * and the attributes, then sets the sequence on the new packet. accept passes the packet to a
 * visitor and returns the packet the visitor produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathAttrsMessage extends Packet implements Visitable { 

    public static final int TYPE_ID	= 14;

    private final String	path;
    private final RecordSet	attrs;

    private static final String[] strings = {

        /* 0 */ decodeChars(toKeyChars("")),
        /* 1 */        decodeChars(toKeyChars("")),
        /* 2 */                decodeChars(toKeyChars(""))
    };

    public static Packet readFrom(InputStream	input) throws IOException {
        // The read order is sequence, path, attributes; the sequence is applied after construction
        // because the constructor does not take it.
        long messageId	= UnsignedInt.readUnsignedInt(input);
        Packet msg	= new PathAttrsMessage(ByteBlock.readString(input), RecordSet.readFrom(input));
        msg.setSequence(messageId);
        return msg;
    }

    public PathAttrsMessage(String path, RecordSet	attrs) {
        super(TYPE_ID);
        // Both arguments are checked before either field is assigned.
        Assert.notNull(path);
        Assert.notNull(attrs);

        this.path	= path;
        this.attrs	= attrs;
    }

    public String getPath() {
        return path;
    }

    public RecordSet getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        ByteBlock.writeString(path, output);
        attrs.writeTo(output);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        StringBuffer buffer	= new StringBuffer();
        // The text is built as strings[0], then strings[2] before the path, then strings[1] before
        // the attributes, so the order differs from the index order.
        buffer.append(strings[0]);
        buffer.append(strings[2]).append(path);
        buffer.append(strings[1]).append(attrs);
        return buffer.toString();
    }


    
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 79);
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // XORs each char in place with a key chosen by its index mod 5 and interns the string.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 101 : i % 5 == 1 ? 115 : i % 5 == 2 ? 119 : i % 5 == 3 ? 34 : 79));
        }
        return new String(chars).intern();
    }
    
}
