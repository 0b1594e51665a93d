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

    public static Packet readFrom(InputStream inputstream) throws IOException {
        long l = UnsignedInt.readUnsignedInt(inputstream);
        byte data[] = ByteBlock.readPrefixedBytes(inputstream);
        return new FileHandleMessage(l, data);
    }

    private FileHandleMessage(long l, byte data[]) {
        this(data);
        setSequence(l);
    }

    /**
     * Creates a handle message that can be sent to the peer.
     *
     * @param file handle bytes
     */
    public FileHandleMessage(byte[] file) {
        super(TYPE_HANDLE);
        Assert.notNull(file);
        handle = file;
    }

    /**
     * Returns the handle bytes.
     *
     * @return handle bytes
     */
    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream outputstream) throws IOException {
        super.writeTo(outputstream);
        ByteBlock.writePrefixedBytes(handle, outputstream);
    }

    public Packet accept(MessageVisitor3 packetvisitor) throws IOException {
        Assert.notNull(packetvisitor);
        return packetvisitor.visit(this);
    }

    public String toString() {
        int mode = RecordSet.counter;
        StringBuffer stringbuffer = new StringBuffer(strings[1]);
        stringbuffer.append(strings[0]);
        for (int i = 0; i < handle.length; i++) {
            stringbuffer.append(handle[i]);
            if (i < handle.length - 1) {
                stringbuffer.append(' ');
            }
            if (mode != 0) {
                break;
            }
        }

        return stringbuffer.toString();
    }

    // XOR-decodes an obfuscated string constant with a five-byte key.
    private static String decodeChars(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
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
        if (1 == c.length) {
            c[0] ^= 0x004f;
        }
        return c;
    }

}
