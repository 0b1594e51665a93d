/*
 * MessageCodec5 for type code 15, which carries a BinaryEvent2. The payload is the event id as an
 * unsigned int followed by a byte block, and read takes them back in the same order. read builds a
 * new event bound to the given session. The payload class is loaded by name on first request and
 * cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesMessageCodec2 implements MessageCodec5 {

    static Class messageClass;

    private static final String STRINGS = decode(prepare(""));

    @Override
    public int getTypeCode() {
        return 15;
    }

    @Override
    public Class[] getPayloadClasses() {
        // A new one-element array is built on every call, while the class inside it is cached.
        return new Class[]{messageClass == null ? messageClass = loadClass(STRINGS) : messageClass};
    }

    @Override
    public void write(Message2 message, OutputStream out) throws IOException {
        BinaryEvent2 binaryEvent = (BinaryEvent2) message;

        // The id is written before the data, matching the order in read; changing only one side
        // would misread the stream.
        UnsignedInt.writeUnsignedInt(binaryEvent.getId(), out);
        ByteBlock.writeBytes(binaryEvent.getData(), out);
    }

    @Override
    public Message2 read(Session connection, InputStream in) throws IOException {
        // The id is held as a long because it is read as an unsigned value.
        long value = UnsignedInt.readUnsignedInt(in);
        byte[] bytes = ByteBlock.readBytes(in);

        return new BinaryEvent2(connection, value, bytes);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // string table decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
