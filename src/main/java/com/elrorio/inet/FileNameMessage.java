/*
 * A packet of type 13 that carries a sequence number and a file name. readFrom reads the sequence
 * as an unsigned int and then the name. writeTo writes the superclass header and then the name, so
 * the order of the two fields must stay the same on both sides.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileNameMessage extends Packet
    implements Visitable
{

    public static Packet readFrom(InputStream in)
        throws IOException
    {
        // The sequence is read before the name; swapping these would misparse every message.
        long sequenceNumber = UnsignedInt.readUnsignedInt(in);
        String name = ByteBlock.readString(in);
        return new FileNameMessage(sequenceNumber, name);
    }

    private FileNameMessage(long sequenceNumber, String name)
    {
        this(name);
        // The sequence is applied after the public constructor, which sets only the type and the
        // name.
        setSequence(sequenceNumber);
    }

    public FileNameMessage(String name)
    {
        super(TYPE_FILE_NAME);
        // A null name is rejected here, so getFileName and writeTo never see null.
        Assert.notNull(name);
        fileName = name;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        super.writeTo(out);
        ByteBlock.writeString(fileName, out);
    }

    public Packet accept(MessageVisitor3 visitor)
        throws IOException
    {
        Assert.notNull(visitor);
        // This is double dispatch: the visitor picks its overload for this class and may return a
        // replacement packet.
        return visitor.visit(this);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // The output is the fixed label followed directly by the name, with no separator.
        sb.append(label).append(fileName);
        return sb.toString();
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeChars(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        '\u0013';
                case 1 ->
                        '\r';
                case 2 ->
                        '?';
                case 3 ->
                        ']';
                default ->
                        'l';
            });
        }
        return new String(arr).intern();
    }

    public static final int TYPE_FILE_NAME = 13;
    /**
     * Decoded once when the class is initialised.
     */
    private static final String label = decodeChars(toKeyChars(""));
    private final String fileName;

}
