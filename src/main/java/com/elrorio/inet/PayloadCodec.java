/*
 * Codec for type code 18 that handles EncodedPairCommand messages. write sends the command's
 * sequence as an unsigned int, then its key bytes, then its value bytes. read takes the same three
 * values in the same order and rebuilds the command with the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadCodec implements MessageCodec5 {

    static Class cachedClass;
    private static final String xorLabel = xorDecode(xorToChars(""));

    public int getTypeCode() {
        return 18;
    }

    public Class[] getPayloadClasses() {
        // The payload class is loaded by name on first call and reused after that.
        return new Class[]{
            cachedClass == null ? (cachedClass = loadClass(xorLabel)) : cachedClass
        };
    }

    public void write(Message2 message, OutputStream stream) throws IOException {
        // Any other Message2 type fails here with a ClassCastException.
        EncodedPairCommand command = (EncodedPairCommand) message;
        UnsignedInt.writeUnsignedInt(command.getSequence(), stream);
        ByteBlock.writeBytes(command.getKeyBytes(), stream);
        ByteBlock.writeBytes(command.getValueBytes(), stream);
    }

    public Message2 read(Session session, InputStream stream) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(stream);
        // The key must be read before the value to mirror write.
        byte[] keyBytes = ByteBlock.readBytes(stream);
        byte[] valueBytes = ByteBlock.readBytes(stream);
        return new EncodedPairCommand(session, sequence, keyBytes, valueBytes);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException ex) {
            // A missing class surfaces as NoClassDefFoundError, with the lookup failure kept as
            // its cause.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex);
            throw error;
        }
    }

    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 12;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            current[index] = (char)(c ^ new int[] {80, 7, 61, 123, 12}[i % 5]);
        }
        return new String(result).intern();
    }
}
