/*
 * Serializes a KeyedRequest as a boolean presence flag, then the key, then the extra key only when
 * the flag is true. readMessage follows the same order and rebuilds the request with type and key
 * taken from its parameters rather than the stream. The handler name and the supported class name
 * come from a two-entry table built at class initialization.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalDataCodec
        implements ProtocolHandler
{
    static Class codecClass;
    private static final String[] names = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    public String getName()
    {
        return names[1];
    }

    public Class[] getSupportedClasses()
    {
        return new Class[]{codecClass == null ? (codecClass = loadClass(names[0])) : codecClass};
    }

    public void writeMessage(Message3 message, OutputStream stream)
            throws IOException
    {
        KeyedRequest keyedRequest = (KeyedRequest) message;
        // A null extra key is written as false and its block is omitted, so reading it back yields
        // null again. An empty but non-null array is written as present.
        if (keyedRequest.getExtraKey() == null)
        {
            BooleanValue.writeValue(false, stream);
            ByteBlock.writeBytes(keyedRequest.getKey(), stream);
            return;
        }


        BooleanValue.writeValue(true, stream);
        ByteBlock.writeBytes(keyedRequest.getKey(), stream);
        ByteBlock.writeBytes(keyedRequest.getExtraKey(), stream);
    }

    public Message3 readMessage(Session session,
                                byte[] type, byte[] key,
                                InputStream stream)
            throws IOException
    {
        // Despite its name, singleValue is true when a second block follows.
        boolean singleValue = BooleanValue.readValue(stream);
        byte[] _key = ByteBlock.readBytes(stream);
        byte[] extraKey = singleValue ? ByteBlock.readBytes(stream) : null;
        // _key is the first block from the stream, while key is the caller's argument; both are
        // passed through.
        return new KeyedRequest(session, type, key, _key, extraKey);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Wraps the checked lookup failure in an Error that keeps the cause, so
            // getSupportedClasses needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= '\001';
        }

        return chars;
    }

    /**
     * XORs characters in place with keys ',', '\001', 'y', 'q' and '\001' chosen by index mod 5.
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
                    aChar ^= ',';
                    break;
                case 1:
                    aChar ^= '\001';
                    break;
                case 2:
                    aChar ^= 'y';
                    break;
                case 3:
                    aChar ^= 'q';
                    break;
                default:
                    aChar ^= '\001';
                    break;
            }

            chars[index] = aChar;
        }

        return new String(chars).intern();
    }
}
