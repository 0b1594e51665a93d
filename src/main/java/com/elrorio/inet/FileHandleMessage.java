/*
 * Represents a packet of type 4 that carries an opaque byte array as a file handle. readFrom
 * rebuilds a packet from a stream that is already positioned at its sequence number: it reads an
 * unsigned int, then a length-prefixed byte block. writeTo emits whatever Packet.writeTo writes,
 * followed by the same prefixed block. accept hands the packet to a visitor, and toString renders
 * the handle bytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Protocol file handle packet.
 */
public class FileHandleMessage extends Packet implements Visitable {

    public static final int TYPE_HANDLE = 4;
    private final byte handle[];
    private static final String strings[] = {
        decodeChars(toKeyChars("")),
        decodeChars(toKeyChars(""))
    };

    /**
     * The read order has to match writeTo's order after the Packet header: sequence number first,
     * then the prefixed bytes.
     */
    public static Packet readFrom(InputStream in) throws IOException {
        long sequenceNumber = UnsignedInt.readUnsignedInt(in);
        byte data[] = ByteBlock.readPrefixedBytes(in);
        return new FileHandleMessage(sequenceNumber, data);
    }

    private FileHandleMessage(long sequenceNumber, byte data[]) {
        // Delegates to the public constructor so that the null check and the type code apply; the
        // sequence read from the stream is set afterwards.
        this(data);
        setSequence(sequenceNumber);
    }

    /**
     * Creates a handle message that can be sent to the peer.
     *
     * @param file handle bytes
     */
    public FileHandleMessage(byte[] file) {
        super(TYPE_HANDLE);
        Assert.notNull(file);
        // The array is stored by reference, so later changes by the caller show up in this
        // message.
        handle = file;
    }

    /**
     * Returns the handle bytes.
     *
     * @return handle bytes
     */
    public byte[] getHandle() {
        // Returns the stored array itself, so callers that modify it change this packet's
        // contents.
        return handle;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writePrefixedBytes(handle, out);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        // When RecordSet.counter is non-zero, the loop below stops after the first byte.
        int mode = RecordSet.counter;
        StringBuffer sb = new StringBuffer(strings[1]);
        sb.append(strings[0]);
        // Bytes are appended as signed decimals separated by single spaces. For example, {1, -2}
        // gives "1 -2" after the two prefix strings, which come in the order strings[1] then
        // strings[0].
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
            if (mode != 0) {
                break;
            }
        }

        return sb.toString();
    }

    // XOR-decodes an obfuscated string constant with a five-byte key.
    private static String decodeChars(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
            // The key repeats every five characters. For example, index 6 gives 6 % 5 = 1, so it
            // uses 0x19.
            c[i] ^= ((i % 5 == 0) ?
                0x0011 :
                (i % 5 == 1) ?
                0x0019 :
                (i % 5 == 2) ?
                0x0052 :
                (i % 5 == 3) ? 0x004b : 0x004f);
        }

        return new String(c).intern();
    }

    private static char[] toKeyChars(String s) {
        char c[] = s.toCharArray();
        // A single-character array gets one extra XOR with the position-4 key value before
        // decoding. Other lengths are returned unchanged.
        if (1 == c.length) {
            c[0] ^= 0x004f;
        }
        return c;
    }

}
