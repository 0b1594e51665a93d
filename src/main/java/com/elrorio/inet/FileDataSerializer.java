/*
 * Message codec with type code 5 that writes a DataBlock as four fields and reads them back in the
 * same order: index, byte data, offset and length. The one payload class it claims is loaded by
 * name on first request and cached in a static field. The field order in write and read is the
 * wire format, so changing one side without the other shifts every later field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDataSerializer
    implements MessageCodec5
{

    public FileDataSerializer()
    {
    }

    public int getTypeCode()
    {
        return 5;
    }

    public Class[] getPayloadClasses()
    {
        // A fresh array is built on each call, so callers can alter it without touching the cached
        // class.
        return (new Class[] {
            (cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass
        });
    }

    public void write(Message2 message, OutputStream out)
        throws IOException
    {
        DataBlock file = (DataBlock)message;
        // This order must match read: id, the byte block, a 64-bit offset, then the length as an
        // int.
        UnsignedInt.writeUnsignedInt(file.getId(), out);
        ByteBlock.writeBytes(file.getData(), out);
        LongValue.writeLong(file.getOffset(), out);
        UnsignedInt.writeInt(file.getLength(), out);
    }

    public Message2 read(Session context, InputStream in)
        throws IOException
    {
        long index = UnsignedInt.readInt(in);
        byte data[] = ByteBlock.readBytes(in);
        long offset = LongValue.readLong(in);
        int length = UnsignedInt.readInt(in);
        // Rebuilds the block with the four values in the order they were read.
        return new DataBlock(context, index, data, offset, length);
    }

    static Class loadClass(String s)
    {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                // The ClassNotFoundException is wrapped in NoClassDefFoundError, so an unknown
                // payload class fails as an unchecked Error on first use.
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static Class cachedClass = null;
    private static final String className = decodeString(encodeChars(""));

    private static char[] encodeChars(String str)
    {
        char c[] = str.toCharArray();
        if(c.length == 1)
            c[0] ^= 0x19;
        return c;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac[j];
            // The key char is chosen by j % 5, so a six-char entry reuses key char 0 at index 5.
            ac[j] = (char)(c ^ "lJ\033'\031".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

}
