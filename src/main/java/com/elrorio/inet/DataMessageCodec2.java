/*
 * Serializes a RangeRequest for message type 92 as two unsigned ints, offset then length, followed
 * by two byte blocks, data then key. readPacket reads the four fields in exactly the order
 * writePacket writes them; changing either side alone breaks the wire format. The payload class is
 * looked up by name through reflection on first use and cached in codecClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataMessageCodec2
        implements PacketSerializer
{
    /**
     * Filled lazily by getPayloadClasses. Concurrent first calls may each call loadClass, and each
     * stores the Class returned by Class.forName.
     */
    static Class codecClass;
    private static final String name = decodeString(xorChars(""));

    public int getMessageType()
    {
        return 92;
    }

    public Class[] getPayloadClasses()
    {
        // A new one-element array is built on every call, so callers cannot alter the cached
        // reference through it.
        return new Class[]{
                codecClass == null ? (codecClass = loadClass(name)) : codecClass};
    }

    public void writePacket(Message3 message, OutputStream stream)
            throws IOException
    {
        // The message must be a RangeRequest, otherwise the cast throws ClassCastException before
        // anything is written.
        RangeRequest range = (RangeRequest) message;
        UnsignedInt.writeUnsignedInt(range.getOffset(), stream);
        UnsignedInt.writeUnsignedInt(range.getLength(), stream);
        ByteBlock.writeBytes(range.getData(), stream);
        ByteBlock.writeBytes(range.getKey(), stream);
    }

    /**
     * The session is not read from the stream; it is attached to the rebuilt RangeRequest as
     * given.
     */
    public Message3 readPacket(Session session,
                               InputStream stream)
            throws IOException
    {
        long offset = UnsignedInt.readUnsignedInt(stream);
        long length = UnsignedInt.readUnsignedInt(stream);
        byte[] data = ByteBlock.readBytes(stream);
        byte[] key = ByteBlock.readBytes(stream);
        return new RangeRequest(session, offset, length, data, key);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked ClassNotFoundException into an Error that keeps the cause, so
            // getPayloadClasses needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= '_';
        }

        return chars;
    }

    /**
     * Same XOR scheme as the other codecs, with per-index keys '\'', '9', '\'', '6' and '_' for
     * index mod 5. It mutates and interns the given array.
     */
    private static String decodeString(char[] chars)
    {
        int length, index;
        char aChar;
        for (length = (chars).length, index = 0; (length = length) > index;
             index++)
        {
            aChar = chars[index];

            switch (index % 5)
            {
                case 0:
                    aChar ^= '\'';
                    break;
                case 1:
                    aChar ^= '9';
                    break;
                case 2:
                    aChar ^= '\'';
                    break;
                case 3:
                    aChar ^= '6';
                    break;
                default:
                    aChar ^= '_';
                    break;
            }

            chars[index] = aChar;
        }

        return new String(chars).intern();
    }
}
