/*
 * Packet of type 102 carrying an opaque handle as a byte array. readFrom reads a sequence number
 * and then a length-prefixed handle, and uses a private constructor to put the sequence back on
 * the packet. writeTo writes the Packet header and then the prefixed handle, and toString lists
 * the handle bytes as numbers.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleMessage2 extends Packet {

    public static final int HANDLE_TYPE = 102;
    private final byte[] handle;
    private static final String[] xorLabels = { decodeChars(toKeyChars("")), decodeChars(toKeyChars("")) };

    public static Packet readFrom(InputStream stream) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(stream);
        // The sequence comes first on the stream, then the handle.
        return new HandleMessage2(sequence, ByteBlock.readPrefixedBytes(stream));
    }

    /**
     * Only readFrom uses this constructor; the public one leaves the sequence at the Packet
     * default.
     */
    private HandleMessage2(long sequence, byte[] handle) {
        this(handle);
        setSequence(sequence);
    }

    public HandleMessage2(byte[] handle) {
        super(HANDLE_TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        ByteBlock.writePrefixedBytes(handle, stream);
    }

    public String toString() {
        int counter = RecordSet.counter;
        StringBuffer buffer = new StringBuffer(xorLabels[1]);
        buffer.append(xorLabels[0]);
        int i = 0;
        while(i < handle.length) {
            // Appending a byte prints it as a signed decimal, so when RecordSet.counter is 0 the
            // handle {1, -2} becomes "1 -2", with no trailing space.
            buffer.append(handle[i]);
            if(i < handle.length - 1) buffer.append(' ');
            i++;
            if(counter != 0) break;
        }
        return buffer.toString();
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if(chars.length == 1) chars[0] ^= 52;
        return chars;
    }

    private static String decodeChars(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            // Cycling five-entry XOR, applied in place and then interned.
            current[index] = (char)(c ^ new int[] {70, 2, 7, 98, 52}[i % 5]);
        }
        return new String(result).intern();
    }
}
