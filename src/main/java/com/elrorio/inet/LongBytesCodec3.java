/*
 * Serializes sequenced byte-data events under type code 17. write emits the sequence as an
 * unsigned int followed by the data as a byte block. read consumes the same two fields to build a
 * ByteDataEvent2 for the session. The payload class is loaded by name on first request and cached
 * in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec3 implements MessageCodec5 {

    private static final String className = decodeString(decodeChars(""));

    public int getTypeCode() {
        return 17;
    }
    
    static Class cachedClass;
    public Class[] getPayloadClasses() {
        return new Class[] {cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass}; 
    }
    
    public void write(Message2 message, OutputStream output) throws IOException {
        // The cast expects a ByteDataEvent2; any other message type fails with ClassCastException.
        ByteDataEvent2 event = (ByteDataEvent2) message;
        UnsignedInt.writeUnsignedInt(event.getSequence(), output);
        ByteBlock.writeBytes(event.getData(), output);
    }

    public Message2 read(Session client, InputStream input) throws IOException {
        final long sequence = UnsignedInt.readUnsignedInt(input);
        // Fields must be read in the order write emits them, sequence first and then data.
        final byte[] payload = ByteBlock.readBytes(input);
        return new ByteDataEvent2(client, sequence, payload);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 108);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Transforms the array in place, XORing each char with a key chosen by its index mod
            // 5, then interns the result.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 51 : i % 5 == 1 ? 15 : i % 5 == 2 ? 10 : i % 5 == 3 ? 118 : 108));
        }
        return new String(chars).intern();
    }
    
}
