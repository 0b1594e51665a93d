/*
 * Message codec for type code 7 that carries a PayloadEvent as an unsigned id followed by a byte
 * block. write casts the message to PayloadEvent and emits both fields; read takes them back in
 * the same order and builds a PayloadEvent for the session. The payload class reported by
 * getPayloadClasses is looked up by a name that is decoded once, when the class loads.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypeCodec
        implements MessageCodec5 {
    private static final String name;

    static {
        name = decryptString(toXorChars(""));
    }

    public int getTypeCode() {
        return 7;
    }

    public Class[] getPayloadClasses() {
        // A new array is built on each call; classForName throws NoClassDefFoundError if the named
        // class is missing.
        return new Class[]{classForName(TypeCodec.name)};
    }

    public void write(Message2 event, OutputStream out) throws IOException {
        // A message that is not a PayloadEvent fails this cast with ClassCastException.
        PayloadEvent payload = (PayloadEvent) event;

        UnsignedInt.writeUnsignedInt(payload.getId(), out);
        ByteBlock.writeBytes(payload.getData(), out);
    }

    public Message2 read(Session session, InputStream in) throws IOException {
        // Fields must be read in the order write emits them: id first, then data.
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] data = ByteBlock.readBytes(in);

        return new PayloadEvent(session, id, data);
    }

    /**
     * Only a one-char input is changed here, XORed with 110, before decryptString applies its own
     * key.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 110);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and returns the interned String.
     */
    private static String decryptString(char[] encoded) {
        char[] chars = encoded;
        int length = encoded.length;

        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;

            target[index] = (char) (target[index] ^ (i % 5 == 0 ? 11 : (i % 5 == 1 ? 103 : (i % 5 == 2 ? 27 : (i % 5 == 3 ? 41 : 110)))));
        }

        return (new String(chars)).intern();
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
}
