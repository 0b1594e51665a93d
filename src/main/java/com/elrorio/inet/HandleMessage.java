package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>HandleMessage</code> class is a message containing
 * a file system handle.
 *
 */
public class HandleMessage extends Packet implements Visitable {

    public static final int typeCode = 8;

    private final byte handle[];

    private static final String[] strings = {unmask(toChars("")), unmask(toChars(""))};

    /**
     * Reads <codE>HandleMessage</codE> instance from input stream.
     *
     * @param in input stream to read <codE>HandleMessage</codE> fields from.
     *
     * @return <codE>HandleMessage</codE> instance.
     *
     * @throws IOException if unable to read value from input stream.
     */
    public static Packet readFrom(InputStream in) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(in); // read sequence
        byte h[] = ByteBlock.readPrefixedBytes(in); // read handle

        Packet m = new HandleMessage(h);
        m.setSequence(sequence);

        return m;
    }

    /**
     * Constructs <codE>HandleMessage</codE> instance with given message handle.
     *
     * @param h The message handle.
     */
    public HandleMessage(byte[] h) {
        super(typeCode);

        Assert.notNull(h);

        handle = h;
    }

    /**
     * Returns message handle.
     *
     * @return An array of bytes storing file handle.
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Write message data (without header) to given output stream.
     *
     * @param d the destination output stream.
     *
     * @throws IOException if unable to write to stream.
     */
    public void writeTo(OutputStream d) throws IOException {
        super.writeTo(d);

        ByteBlock.writePrefixedBytes(handle, d); // write handle
    }

    /**
     * Calls the appropriate <codE>visit()</codE> method on
     * given visitor and returns the <codE>Packet</codE> it returns.
     *
     * @param visitor The visitor.
     *
     * @return A message returned by the visitor.
     *
     * @throws IOException if something goes wrong.
     */
    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);

        return visitor.visit(this);
    }

    /**
     * Return string representation of this message.
     */
    public String toString() {
        int counter = RecordSet.counter;

        StringBuffer sb = new StringBuffer(strings[1]);

        sb.append(strings[0]);

        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);

            if (i < handle.length - 1) {
                sb.append(' ');
            }

            if (counter != 0) {
                break;
            }
        }

        return sb.toString();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
