/*
 * Packet of type 12 that carries a single opaque handle as bytes. readFrom reads a sequence number
 * and then a length-prefixed byte block, and builds the packet through the private constructor.
 * writeTo writes the superclass part and then the same prefixed block. accept routes the packet to
 * the visitor's overload for this type.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleRequest extends Packet implements Visitable {
    /**
     * Passed to the Packet constructor as this packet's type.
     */
    public static final int TYPE = 12;
    /**
     * The constructor's array is stored and returned as is, so later changes by the caller show
     * through getHandle and writeTo.
     */
    private final byte[] handle;
    /**
     * Label prepended by toString, decoded at class load.
     */
    private static final String strings = decodeChars(toKeyChars(""));

    public static Packet readFrom(InputStream inputStream) throws IOException {
        // No type value is read here; parsing starts at the sequence number.
        long sequence = UnsignedInt.readUnsignedInt(inputStream);
        byte[] handle = ByteBlock.readPrefixedBytes(inputStream);
        return new HandleRequest(sequence, handle);
    }

    /**
     * Used only by readFrom: the public constructor checks the handle first, then the sequence
     * read from the stream is applied.
     */
    private HandleRequest(long sequence, byte[] handle) {
        this(handle);
        setSequence(sequence);
    }

    public HandleRequest(byte[] handle) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return this.handle;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // Superclass part first, then the handle block that readFrom reads after the sequence.
        super.writeTo(outputStream);
        ByteBlock.writePrefixedBytes(this.handle, outputStream);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);
        // Double dispatch: the visitor's overload for HandleRequest produces the packet returned.
        return visitor.visit(this);
    }

    public String toString() {
        // Appending a byte[] uses the array's default toString, its type and identity hash, not
        // its bytes.
        return new StringBuffer().append(strings).append(this.handle).toString();
    }

    /**
     * Only a one-character input changes, XORed with '-', the decode loop's default key.
     */
    private static char[] toKeyChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '-';
        }
        return chars;
    }

    // Reverses the XOR scrambling of the label string.
    private static String decodeChars(char[] chars) {
        int totalLength = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int length = totalLength;

        // Each char is XORed in place with a key picked by i % 5; index 2 uses 0x61 and index 4
        // the default.
        while (i < length) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i%5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = '\u0061';
                    break;
                case 3:
                    key = '\u0035';
                    break;
                default:
                    key = '-';
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            length = totalLength;
            i++;
        }
        return new String(resultChars).intern();
    }
}
