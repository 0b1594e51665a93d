/*
 * Codec for type code 2 that carries an OptionsCommand as nothing but its index, written as an
 * unsigned int. Reading rebuilds the command from that index and a new empty HashMap, so nothing
 * else in the command is transmitted. The payload class is looked up by name on first use and
 * cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class SessionIdCodec
    implements MessageCodec5
{

    static Class cachedClass;
    private static final String strings = decodeString(toObfuscatedChars(""));

    public SessionIdCodec()
    {
    }

    public int getTypeCode()
    {
        return 2;
    }

    public Class[] getPayloadClasses()
    {
        // Each call returns a new array; the lookup runs only while cachedClass is null.
        return (new Class[] {
            cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass
        });
    }

    public void write(Message2 m, OutputStream out)
        throws IOException
    {
        OptionsCommand command = (OptionsCommand)m;
        // Only the index is written.
        UnsignedInt.writeUnsignedInt((long)command.getIndex(), out);
    }

    public Message2 read(Session session, InputStream in)
        throws IOException
    {
        // Narrowing cast: a value above Integer.MAX_VALUE turns negative, so 3000000000 becomes
        // -1294967296.
        int i = (int)UnsignedInt.readUnsignedInt(in);
        // The map is empty on every read.
        return new OptionsCommand(session, i, new HashMap());
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException cnfe)
        {
            // Rethrows as an unchecked error and keeps the original as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(cnfe);
        }
    }

    private static char[] toObfuscatedChars(String str)
    {
        char chars[] = str.toCharArray();
        // The extra XOR with 0x5E applies only to a one-character input.
        if(chars.length == 1)
            chars[0] ^= 0x5E;
        return chars;
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[])
    {
        int l = chars.length;
        char deobf[] = chars;
        for(int i1 = 0; (l = l) > i1; i1++)
        {
            int key;
            switch(i1 % 5)
            {
            case 0:
                key = 93;
                break;
            case 1:
                key = 40;
                break;
            case 2:
                key = 115;
                break;
            case 3:
                key = 127;
                break;
            default:
                key = 94;
                break;
            }
            deobf[i1] = (char)(deobf[i1] ^ key);
        }

        return (new String(deobf)).intern();
    }
}
