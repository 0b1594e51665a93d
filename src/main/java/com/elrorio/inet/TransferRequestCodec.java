/*
 * Reads and writes type-14 messages as an id, a byte block and file attributes, in that order in
 * both directions. write casts the message to EncodedRequest before writing its fields, and read
 * rebuilds an EncodedRequest bound to the given session. getPayloadClasses reports one class,
 * which is looked up by name on first use and then cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for encoded request messages with type code 14.
 */
public class TransferRequestCodec implements MessageCodec5 {


    public TransferRequestCodec() {
    }

    public int getTypeCode() {
        return 14;
    }

    public Class[] getPayloadClasses() {
        // Returns a new one-element array on each call. The lookup runs only while cls is null.
        return new Class[] {cls != null ? cls : (cls = loadClass(name))};
    }

    public void write(Message2 writeDataEvent, OutputStream out) throws IOException {
        // The cast throws ClassCastException if a Message2 of another type is passed in.
        com.elrorio.inet.EncodedRequest targetEncodedRequest = (com.elrorio.inet.EncodedRequest)writeDataEvent;
        // The field order here has to match read: id, then the data bytes, then the file info.
        UnsignedInt.writeUnsignedInt(targetEncodedRequest.getId(), out);
        ByteBlock.writeBytes(targetEncodedRequest.getEncodedData(), out);
        FileInfoCodec.write(targetEncodedRequest.getPayload(), out);
    }

    public Message2 read(com.elrorio.inet.Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        // Uses readBytes, the counterpart of the writeBytes call in write.
        byte data[] = ByteBlock.readBytes(in);
        FileAttributes fileinfo = FileInfoCodec.read(in);
        return new EncodedRequest(session, id, data, fileinfo);
    }

    static Class cls;
    private static final String name = decodeString(decodeChars(""));

    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Rethrows as an unchecked NoClassDefFoundError, with the ClassNotFoundException as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }


    // XOR-decodes an obfuscated string constant with a five-byte key.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
            // The key index is i % 5. For example, i = 2 uses 0x0a.
            c[i] ^= ((i % 5 == 0) ?
                0x005b :
                (i % 5 == 1) ?
                0x0068 :
                (i % 5 == 2) ?
                0x000a :
                (i % 5 == 3) ? 0x0045 : 0x0028);
        }

        return new String(c).intern();
    }

    private static char[] decodeChars(String s) {
        char c[] = s.toCharArray();
        // Only one-character input is XORed here, with 0x28. Other lengths are returned unchanged.
        if (1 == c.length) {
            c[0] ^= 0x0028;
        }
        return c;
    }

}
