package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileNameMessage extends Packet
    implements Visitable
{

    public static Packet readFrom(InputStream inputstream)
        throws IOException
    {
        long l = UnsignedInt.readUnsignedInt(inputstream);
        String s = ByteBlock.readString(inputstream);
        return new FileNameMessage(l, s);
    }

    private FileNameMessage(long l, String s)
    {
        this(s);
        setSequence(l);
    }

    public FileNameMessage(String s)
    {
        super(TYPE_FILE_NAME);
        Assert.notNull(s);
        fileName = s;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        super.writeTo(outputstream);
        ByteBlock.writeString(fileName, outputstream);
    }

    public Packet accept(MessageVisitor3 messagevisitor)
        throws IOException
    {
        Assert.notNull(messagevisitor);
        return messagevisitor.visit(this);
    }

    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(label).append(fileName);
        return stringbuffer.toString();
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
    private static final String label = decodeChars(toKeyChars(""));
    private final String fileName;

}
