/*
 * Serializes and parses EncodedDataEvent messages under type code 19. write emits the sequence as
 * an unsigned int followed by the data as a byte block, and read consumes them in that same order
 * to rebuild the event for a Session. The payload class is resolved by name on the first request
 * and cached in the static targetClass field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentCodec implements MessageCodec5 {
    private static final String className;

    @Override
    public int getTypeCode() {
        return 19;
    }

    @Override
    public Class[] getPayloadClasses() {
        Class v;
        // The class is loaded only on the first call; later calls reuse the cached Class.
        if (targetClass == null) {
            v = ContentCodec.loadClass(className);
            ContentCodec.targetClass = v;
        }
        return new Class[]{targetClass};
    }

    @Override
    public void write(Message2 message, OutputStream outputStream) throws IOException {
        final EncodedDataEvent dataMessage = (EncodedDataEvent) message;
        UnsignedInt.writeUnsignedInt(dataMessage.getSequence(), outputStream);
        ByteBlock.writeBytes(dataMessage.getData(), outputStream);
    }

    @Override
    public Message2 read(Session connection, InputStream inputStream) throws IOException {
        final long sequence = UnsignedInt.readUnsignedInt(inputStream);
        final byte[] data = ByteBlock.readBytes(inputStream);
        return new EncodedDataEvent(connection, sequence, data);
    }

    /**
     * A missing class surfaces as a NoClassDefFoundError whose cause is the
     * ClassNotFoundException. rethrow lets any throwable escape without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            Class v;
            try {
                v = Class.forName(name);
            } catch (ClassNotFoundException v1) {
                throw new NoClassDefFoundError().initCause(v1);
            }
            return v;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        className = fromXorChars(toXorChars(""));
    }

    static Class targetClass;

    /**
     * A one-character input has that character XORed with 0x40, and other lengths pass through
     * unchanged. toCharArray gives a fresh array, so the string itself is never altered.
     */
    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x40;
        }
        return a;
    }

    /**
     * Each character is XORed in place with a mask chosen by its position modulo 5 (18, 42, 107,
     * 3, 64), and the result is interned.
     */
    private static String fromXorChars(char[] cipherText) {
        char[] xorChars = cipherText;
        for (int i = 0, len = cipherText.length; i < len; i++) {
            int mask;
            int index = i % 5;
            switch (index) {
                case 0: {
                    mask = 18;
                    break;
                }
                case 1: {
                    mask = 42;
                    break;
                }
                case 2: {
                    mask = 107;
                    break;
                }
                case 3: {
                    mask = 3;
                    break;
                }
                default: {
                    mask = 64;
                    break;
                }
            }
            xorChars[i] ^= mask;
        }
        return (new String(xorChars)).intern();
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
