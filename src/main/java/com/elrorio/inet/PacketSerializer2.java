/*
 * Serializes message type 5, whose payload is a TextCommand carrying raw bytes. writePacket and
 * readPacket mirror each other: one writes the command's data with ByteBlock.writeBytes, the other
 * reads it back with ByteBlock.readBytes and binds it to the receiving session. getPayloadClasses
 * resolves its class from className, which the static initializer builds by passing a constant
 * through prepare and then unmask.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketSerializer2 implements PacketSerializer
{
    private static final String className;

    @Override
    public int getMessageType()
    {
        return 5;
    }

    @Override
    public Class[] getPayloadClasses()
    {
        Class[] classes = new Class[1];
        Class clazz;
        // The class is loaded on the first call and kept in the static cachedClass after that;
        // each call still builds a new one-element array, so callers never hold the cache itself.
        if (cachedClass == null)
        {
            cachedClass = loadClass(className);
        }
        clazz = cachedClass;
        classes[0] = clazz;
        return classes;
    }

    @Override
    public void writePacket(Message3 message, OutputStream out) throws IOException
    {
        // A message of any other type fails here with ClassCastException.
        TextCommand command = (TextCommand) message;
        byte[] bytes = command.getData();
        ByteBlock.writeBytes(bytes, out);
    }

    @Override
    public Message3 readPacket(Session connection, InputStream in) throws IOException
    {
        byte[] bytes = ByteBlock.readBytes(in);
        return new TextCommand(connection, bytes);
    }

    /**
     * @param className The name of the class to be loaded.
     * @return The loaded class.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // ClassNotFoundException is checked, so it is rethrown as an Error with the original
            // cause attached, which keeps throws clauses off the callers.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Cache for the payload class.
     */
    static Class cachedClass;
    static
    {
        className = unmask(prepare(""));
    }

    /**
     * Turns a masked string constant into its character array.
     */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * Unmasks an embedded string constant.
     */
    private static String unmask(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so key
            // 113.
            switch (i % 5)
            {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
