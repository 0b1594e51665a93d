/*
 * Serializes acknowledgement messages under type code 101. write emits the sequence and the code
 * as unsigned ints, then the payload and the trailer as byte blocks. read consumes the same four
 * fields in the same order to rebuild an AckMessage bound to the session. The payload class is
 * resolved by name on first request and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedBytesCodec implements MessageCodec5 {

    /**
     * Built once at class initialization by passing the result of decodeChars through
     * decodeString.
     */
    private static final String className = decodeString(decodeChars(""));

    public int getTypeCode() {
        return 101;
    }
    
    static Class cachedClass;
    public Class[] getPayloadClasses() {
        // The first call loads and caches the class, and later calls reuse the cached value; the
        // check is unsynchronized, so two threads may both load it on the first call.
        return new Class[] {cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass}; 
    }
    
    public void write(Message2 message, OutputStream output) throws IOException {
        AckMessage event	= (AckMessage) message;
        UnsignedInt.writeUnsignedInt(event.getSequence(), output);
        UnsignedInt.writeUnsignedInt((long) event.getCode(), output);
        ByteBlock.writeBytes(event.getPayload(), output);
        ByteBlock.writeBytes(event.getTrailer(), output);
    }

    public Message2 read(Session client, InputStream input) throws IOException {
        final long sequence	= UnsignedInt.readUnsignedInt(input);
        // The code is read as an unsigned long and narrowed to int, which mirrors the widening to
        // long in write.
        final int code		= (int) UnsignedInt.readUnsignedInt(input);
        final byte[] payload	= ByteBlock.readBytes(input);
        final byte[] trailer	= ByteBlock.readBytes(input);

        return new AckMessage(client, sequence, code, payload, trailer);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an error that keeps the original exception as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 92);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed in place with one of five keys chosen by its index mod 5, and the
            // result is interned.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 68 : i % 5 == 1 ? 57 : i % 5 == 2 ? 24 : i % 5 == 3 ? 55 : 92));
        }
        return new String(chars).intern();
    }
    
}
