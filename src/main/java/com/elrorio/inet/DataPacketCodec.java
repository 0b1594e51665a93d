/*
 * Encodes messages of type code 16. write sends a DataCommand2 as an unsigned request id followed
 * by a byte block, and read parses the same layout back into a new DataCommand2 bound to the given
 * connection. The payload class is resolved by name once and cached in messageClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacketCodec implements MessageCodec5 {

    static Class messageClass;
    private static final String strings = xorDecode(toXorChars(""));

    public int getTypeCode() {
        return 16;
    }

    public Class[] getPayloadClasses() {
        return new Class[] {
            messageClass == null ? (messageClass = loadClass(strings)) : messageClass
        };
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // Any other Message2 type fails here with a ClassCastException.
        final DataCommand2 data = (DataCommand2) message;
        // Field order must match read: id first, then the bytes.
        UnsignedInt.writeUnsignedInt(data.getRequestId(), output);
        ByteBlock.writeBytes(data.getData(), output);
    }

    public Message2 read(Session connection, InputStream input) throws IOException {
        // Reads in the same order that write emits, so both sides agree on layout.
        final long id = UnsignedInt.readUnsignedInt(input);
        final byte[] data = ByteBlock.readBytes(input);

        return new DataCommand2(connection, id, data);
    }

    static Class loadClass(String value) {
        try {
            return Class.forName(value);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this extra XOR with 84.
            chars[0] = (char) (((int) chars[0]) ^ 84);
        }
        return chars;
    }

    // Decodes a string stored in XOR-encoded form.
    private static String xorDecode(char[] chars) {
        int i = 0, length = chars.length;
        while (i < length) {
            // XORs each char with key entry i % 5 in place before interning.
            chars[i] = (char) (((int) chars[i]) ^ (new int[] { 107, 27, 15, 89, 84 })[i % 5]);
            i = i + 1;
        }
        return new String(chars).intern();
    }

}
