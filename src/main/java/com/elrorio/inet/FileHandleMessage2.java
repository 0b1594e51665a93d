/*
 * Message type 10 carrying an opaque file handle and a `RecordSet` of attributes. `readFrom` reads
 * a 32-bit sequence number, the length-prefixed handle and the attributes, then stamps the
 * sequence on the new packet. `writeTo` lets the superclass write its part first, then the handle
 * and attributes. `accept` hands the message to a visitor, whose returned packet is passed back.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandleMessage2 extends Packet implements Visitable {

    public static final int messageType = 10;

    private final byte[] handle;
    private final RecordSet attrs;

    public static Packet readFrom(InputStream in)
            throws IOException {
        // The sequence comes first on the wire and is applied after construction, since the
        // constructor takes no sequence.
        long sequence = UnsignedInt.readUnsignedInt(in);
        byte[] handle = ByteBlock.readPrefixedBytes(in);
        RecordSet attrs = RecordSet.readFrom(in);

        Packet result = new FileHandleMessage2(handle, attrs);
        result.setSequence(sequence);

        return result;
    }

    public FileHandleMessage2(byte[] handle, RecordSet attrs) {
        super(messageType);
        Assert.notNull(handle);
        Assert.notNull(attrs);
        // Keeps the caller's array without copying, so `getHandle` exposes the same mutable bytes.
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return this.handle;
    }

    public RecordSet getAttrs() {
        return this.attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The superclass output comes first; the read side starts at the sequence number, so the
        // two must agree on what precedes the handle.
        super.writeTo(out);
        ByteBlock.writePrefixedBytes(this.handle, out);
        this.attrs.writeTo(out);
    }

    public Packet accept(MessageVisitor3 visitor)
            throws IOException {
        Assert.notNull(visitor);
        // Double dispatch: the overload of `visit` for this type runs.
        return visitor.visit(this);
    }

    public String toString() {
        boolean breakFlag = RecordSet.counter != 0;
        StringBuffer result = new StringBuffer();
        result.append(strings[0]);
        result.append(strings[2]);

        byte[] handleBytes = this.handle;
        int length = this.handle.length;

        for (int index = 0; index < length; ++index) {
            byte b = handleBytes[index];
            // Handle bytes print as signed decimals separated by spaces, with no trailing space.
            result.append(b);
            if (index < this.handle.length - 1) {
                result.append(' ');
            }

            if (breakFlag) {
                break;
            }
        }

        result.append(strings[1]).append(this.attrs);
        return result.toString();
    }
    private static final String[] strings = new String[]{decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars(""))};

    private static char[] toKeyChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets an extra XOR before the positional pass in `decodeChars`.
            chars[0] = (char) (chars[0] ^ 13);
        }

        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeChars(char[] encoded) {
        char[] chars = encoded;
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            int position = i % 5;
            chars[i] = (char) (chars[i] ^ ((0 < position ?
                    (1 < position ?
                            (2 < position ?
                                    (3 < position ? (4 < position ? 13
                                            : 13)
                                            : 64)
                                    : 1)
                            : 13)
                    : 16)));
        }

        return new String(chars).intern();
    }
}
