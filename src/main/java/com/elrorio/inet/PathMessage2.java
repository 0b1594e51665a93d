/*
 * A Packet with type id 15 that carries a single non-null path string. readFrom reads an
 * unsigned-int sequence and then the path, and builds the packet through the private constructor
 * that sets the sequence. writeTo emits the parent's output followed by the path. accept
 * dispatches to the visitor's overload for this class.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage2
        extends Packet implements Visitable
{
    public static final int TYPE_ID = 15;
    private final String path;
    private static final String label = decodeChars(toKeyChars(""));

    public static Packet readFrom(InputStream stream)
            throws IOException
    {
        // The sequence is read before the path; this order must match what the sending side
        // produces.
        long sequence = UnsignedInt.readUnsignedInt(stream);
        String path = ByteBlock.readString(stream);
        return new PathMessage2(sequence, path);
    }

    /**
     * Chains to the public constructor so the type id and the null check still apply, and only
     * then sets the sequence.
     */
    private PathMessage2(long sequence, String path)
    {
        this(path);
        setSequence(sequence);
    }

    public PathMessage2(String path)
    {
        super(TYPE_ID);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void writeTo(OutputStream stream)
            throws IOException
    {
        // The parent's fields are written first and the path last, so any reader has to consume
        // them in that order.
        super.writeTo(stream);
        ByteBlock.writeString(path, stream);
    }

    public Packet accept(MessageVisitor3 visitor)
            throws IOException
    {
        Assert.notNull(visitor);
        // Double dispatch: overload resolution on this type selects the visitor method, whose
        // Packet result is returned unchanged.
        return visitor.visit(this);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(label);
        buffer.append(path);
        return buffer.toString();
    }

    private static char[] toKeyChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= ']';
        }

        return chars;
    }

    private static String decodeChars(char[] chars)
    {
        int index, length;
            char aChar;
        for (length = (chars).length, index = 0; (length = length) > index; index++)
        {
            aChar = chars[index];


            switch (index % 5) {
                case 0 : {
                    aChar ^= 81;
                    break;
                }

                case 1 : {
                    aChar ^= 22;
                    break;
                }

                case 2 : {
                    aChar ^= 127;
                    break;
                }

                case 3 : {
                    aChar ^= 109;
                    break;
                }

                default : {
                    aChar ^= 93;
                    break;
                }

            }
            chars[index] = aChar;

        }

        return new String(chars).intern();
    }
}
