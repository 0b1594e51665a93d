/*
 * Serializer for message type 2, whose payload class is resolved by name on first use and cached
 * in a static field. writePacket writes a BinaryPayload's data, while readPacket consumes no bytes
 * and returns a BinaryPayload over a shared empty array, whatever was written for this type.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for messages whose payload is read back as empty.
 */
public final class EmptyPayloadCodec implements PacketSerializer {
    public int getMessageType() {
        return 2;
    }

    public Class[] getPayloadClasses() {
        // Loads the class named by typeName on the first call and reuses it afterwards; each call
        // still returns a new one-element array.
        return new Class[]{cachedClass == null ? (cachedClass = loadClass(typeName)) : cachedClass};
    }

    public void writePacket(Message3 packet, OutputStream output) throws IOException {
        // A packet that is not a BinaryPayload fails here with a ClassCastException.
        ByteBlock.writeBytes(((BinaryPayload) packet).getData(), output);
    }

    /**
     * Reads nothing from the stream; the payload is always empty.
     */
    public Message3 readPacket(Session session, InputStream input) throws IOException {
        return new BinaryPayload(session, EMPTY);
    }

    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 74;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 43;
                    break;
                case 1:
                    chars[i] ^= 110;
                    break;
                case 2:
                    chars[i] ^= 111;
                    break;
                case 3:
                    chars[i] ^= 8;
                    break;
                default:
                    chars[i] ^= 74;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the ClassNotFoundException as its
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
    /**
     * Zero-length, so every payload produced by readPacket can share it.
     */
    private static final byte[] EMPTY = new byte[0];
    private static final String typeName = xorDecode(toXorChars(""));
}
