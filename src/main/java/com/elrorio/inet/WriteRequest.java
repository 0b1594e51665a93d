/*
 * Carries a handle, a long offset and a data block as packet type 6. readFrom and writeTo use the
 * same field order after the packet header, and accept hands the packet to a visitor. toString
 * builds a text form from decoded label strings, the handle bytes and the offset.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Write request
 */
public class WriteRequest extends Packet implements Visitable {
    /**
     * Type
     */
    public static final int TYPE_ID = 0x06;

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    private static final String[] parts = {
            decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")),
            decodeChars(toKeyChars(""))
    };

    public static Packet readFrom(InputStream inputStream) throws IOException {
        // Reads the unsigned sequence first, then handle, offset and data in the order writeTo
        // emits them; the sequence is applied after construction.
        long sequence = UnsignedInt.readUnsignedInt(inputStream);

        byte[] handle = ByteBlock.readPrefixedBytes(inputStream);
        long offset = LongValue.readLong(inputStream);
        byte[] data = ByteBlock.readPrefixedBytes(inputStream);

        Packet packet = new WriteRequest(handle, offset, data);
        packet.setSequence(sequence);

        return packet;
    }


    public WriteRequest(byte[] handle, long offset, byte[] data) {
        super(TYPE_ID);

        // Null handle or data is rejected here; the arrays are kept as given, not copied, and the
        // getters return those same arrays.
        Assert.notNull(handle);
        Assert.notNull(data);

        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // The superclass header is written before the three fields, which follow in readFrom's
        // order.
        super.writeTo(outputStream);

        ByteBlock.writePrefixedBytes(handle, outputStream);
        LongValue.writeLong(offset, outputStream);
        ByteBlock.writePrefixedBytes(data, outputStream);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException {
        // Rejects a null visitor, then lets it choose the visit overload for this type.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        int counter = RecordSet.counter;

        StringBuffer buffer = new StringBuffer();
        buffer.append(parts[2]);

        buffer.append(parts[1]);

        // Bytes are appended as signed decimals separated by spaces, so {1, -1} prints "1 -1";
        // when RecordSet.counter is non-zero the loop stops after the first byte.
        for(int i = 0; i < handle.length; ++i) {
            buffer.append(handle[i]);
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
            if (counter != 0) {
                break;
            }
        }

        buffer.append(parts[0]).append(offset);

        return buffer.toString();
    }


    private static char[] toKeyChars(String name) {
        char[] aChar = name.toCharArray();
        if (aChar.length == 1)
            aChar[0] ^= 'K';
        return aChar;
    }

    /**
     * Five-key XOR cycle by position, with the result interned.
     */
    private static String decodeChars(char[] name){
        int len = name.length;
        for (int i = 0; i < len; i++){
            switch (i % 5){
                case 0:
                    name[i] ^= '%';
                    break;
                case 1:
                    name[i] ^= 'p';
                    break;
                case 2:
                    name[i] ^= '\t';
                    break;
                case 3:
                    name[i] ^= '\026';
                    break;
                default:
                    name[i] ^= 'K';
            }
        }
        return new String(name).intern();
    }

}
