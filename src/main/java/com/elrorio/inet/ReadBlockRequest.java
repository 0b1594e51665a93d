/*
 * A packet of type 5 carrying a file handle, a 64-bit offset and an int length. readFrom reads a
 * sequence number, the length-prefixed handle, the offset and the length. writeTo writes the
 * superclass part, then the handle, offset and length in that same order, so the two methods must
 * change together. accept passes the visitor this object, and toString builds a text form from
 * decoded labels.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet of type 5 carrying a file handle, an offset and a length.
 *
 * @see Packet
 */
public class ReadBlockRequest extends Packet implements Visitable {

    /**
     * Passed to the Packet constructor to mark the packet type.
     */
    public static final int TYPE_CODE = 5;

    public static Packet readFrom(InputStream in) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(in);
        byte[] handle = ByteBlock.readPrefixedBytes(in);
        long offset = LongValue.readLong(in);
        // The length is read with readInt, while the sequence is read with readUnsignedInt.
        int len = UnsignedInt.readInt(in);
        return new ReadBlockRequest(sequence, handle, offset, len);
    }

    /**
     * The file handle of this request.
     */
    private final byte[] handle;
    private final long offset;
    private final int length;

    /**
     * Constructor
     *
     * @param sequence sequence id of this message
     * @param handle file handle of this request
     */
    public ReadBlockRequest(long sequence, byte[] handle, long offset, int length) {
        // Delegates first so the null check on the handle applies, then sets the sequence.
        this(handle, offset, length);
        setSequence(sequence);
    }

    public ReadBlockRequest(byte[] handle, long offset, int length) {
        super(TYPE_CODE);
        Assert.notNull(handle);
        // The caller's array is stored as is, and getHandle returns that same array.
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    /**
     * The file handle of this request.
     */
    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLen() {
        return length;
    }


    /**
     * After the superclass part, the fields follow the order that readFrom expects.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writePrefixedBytes(handle, out);
        LongValue.writeLong(offset, out);
        UnsignedInt.writeInt(length, out);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * Returns a string representation of this request
     */
    public String toString() {
        // Handle bytes print as signed decimals separated by spaces, so {1, -2} gives "1 -2". When
        // RecordSet.counter is non-zero, only the first byte is printed.
        int counter = RecordSet.counter;
        StringBuffer buffer = new StringBuffer();
        // The labels are taken in the order 3, 2, 1, 0.
        buffer.append(messages[3]);
        buffer.append(messages[2]);
        for (int i = 0; i < handle.length; i++) {
            buffer.append(handle[i]);
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
            if (counter != 0) {
                break;
            }
        }
        buffer.append(messages[1]).append(offset);
        buffer.append(messages[0]).append(length);
        return buffer.toString();
    }

    private static final String[] messages;
    static {
        messages = new String[] {
                decodeChars(toKeyChars("")),
                decodeChars(toKeyChars("")),
                decodeChars(toKeyChars("")),
                decodeChars(toKeyChars(""))
        };
    }

    /**
     * An input of exactly one character has that character XORed with 0x15 before decodeChars.
     */
    private static char[] toKeyChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x15;
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by i % 5; index 3 gives key 104. The
     * result is returned interned.
     */
    private static String decodeChars(char[] message) {
        char[] chars = message;
        for (int i = 0;  i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 53; break;
                case 1: key = 23; break;
                case 2: key = 30; break;
                case 3: key = 104; break;
                default: key = 21; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
