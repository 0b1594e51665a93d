/*
 * Codec for type code 13. write emits a DataEvent2's sequence as an unsigned int followed by its
 * data block, and read consumes the same two fields into a new DataEvent2 bound to the given
 * session. The payload class is resolved by name once and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for messages carrying a sequence number and a byte block.
 */
public class LongBytesCodec2 implements MessageCodec5 {

    public int getTypeCode() {
        return 13;
    }

    /**
     * The class named by typeName is loaded on the first call and reused afterwards.
     */
    public Class[] getPayloadClasses() {
        return new Class[]{cachedClass == null ? (cachedClass = loadClass(typeName)) : cachedClass};
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // Any message other than a DataEvent2 fails here with a ClassCastException.
        DataEvent2 payload = (DataEvent2) message;
        // The sequence must come first because read consumes it before the byte block.
        UnsignedInt.writeUnsignedInt(payload.getSequence(), output);
        ByteBlock.writeBytes(payload.getData(), output);
    }

    /**
     * Mirrors write field by field; the session is not read from the stream and comes from the
     * caller.
     */
    public Message2 read(Session session, InputStream input) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(input);
        byte[] data = ByteBlock.readBytes(input);
        return new DataEvent2(session, sequence, data);
    }

    /**
     * Changes only a one-character input, XORing it with 24.
     */
    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 24;
        }
        return chars;
    }

    /**
     * Applies five XOR constants in turn by index mod 5 and interns the decoded string.
     */
    private static String xorDecode(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 76;
                    break;
                case 1:
                    chars[i] ^= 90;
                    break;
                case 2:
                    chars[i] ^= 118;
                    break;
                case 3:
                    chars[i] ^= 92;
                    break;
                default:
                    chars[i] ^= 24;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Converts ClassNotFoundException into an unchecked NoClassDefFoundError carrying the original
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ok) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ok);
        }
    }

    static Class cachedClass;
    private static final String typeName = xorDecode(toXorChars(""));
}
