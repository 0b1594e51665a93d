/*
 * Codec for message type 0x66 that serialises a DataCommand as its unsigned id followed by its
 * byte payload, both written through the shared wire helpers. read takes the fields back in the
 * same order and wraps them in a new DataCommand bound to the reading session. The payload class
 * it reports is resolved by name on first use and then cached statically.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec implements MessageCodec5 {

    /*package private*/ static Class cachedClass;
    private static final String labels = decrypt(decodeChars(""));

    public int getTypeCode() {
        return 0x66;
    }

    @SuppressWarnings("unchecked")
    public Class[] getPayloadClasses() {
        // A new one-element array is built on each call; only the class lookup is cached.
        // Concurrent first calls may each resolve it.
        return new Class[]{cachedClass == null ? cachedClass = loadClass(labels) : cachedClass};
    }

    public void write(Message2 source, OutputStream target)
        throws IOException
    {
        // The cast assumes only DataCommand instances reach this codec; any other Message2 throws
        // ClassCastException.
        DataCommand command = (DataCommand)source;
        UnsignedInt.writeUnsignedInt(command.getId(), target);
        ByteBlock.writeBytes(command.getData(), target);
    }

    public Message2 read(Session source, InputStream stream)
        throws IOException
    {
        // The id is read first and the bytes second, matching the order write emits them.
        long key = UnsignedInt.readUnsignedInt(stream);
        byte[] value = ByteBlock.readBytes(stream);
        return new DataCommand(source, key, value);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x1f;
        }
        return keySet;
    }

    private static String decrypt(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x6d : i % 5 == 1 ? 0x60 : i % 5 == 2 ? 0x47 : i % 5 == 3 ? 0x7b : 0x1f));
        }
        return new String(encodedChars).intern();
    }

}
