/*
 * Serializes and parses TargetedCommand messages under type code 105. write emits the command id
 * as an unsigned int followed by the target through FileInfoCodec. read consumes the same two
 * fields in the same order and wraps them, with the session, in a new TargetedCommand. The payload
 * class is looked up by name on first request and kept in a static field shared by later calls.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonCodec implements MessageCodec5 {

    static Class cachedClass;
    private final static String className = decode(decodeChars(""));

    public int getTypeCode() {
        return 105;
    }

    public Class[] getPayloadClasses() {
        // The class is looked up only while cachedClass is null; after that the stored class is
        // reused. With no synchronization, concurrent first calls may each run loadClass.
        return new Class[] { cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass };
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        // Any message other than a TargetedCommand makes this cast throw ClassCastException.
        TargetedCommand command = (TargetedCommand) message;
        UnsignedInt.writeUnsignedInt(command.getId(), out);
        FileInfoCodec.write(command.getTarget(), out);
    }

    public Message2 read(Session context, InputStream in) throws IOException {
        long digest = UnsignedInt.readUnsignedInt(in);
        FileAttributes info = FileInfoCodec.read(in);
        return new TargetedCommand(context, digest, info);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A failed lookup is rethrown as an unchecked NoClassDefFoundError that keeps the
            // original exception as its cause, so callers need no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is changed here, XOR-ed with 0x48; longer inputs go to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x48);
        }
        return chars;
    }

    // Undoes the XOR masking of an encoded string constant.
    private static String decode(char[] chars) {
        char[] obfuscated;
        char o;
        int i;
        obfuscated = chars;
        // Each char is XOR-ed in place with a key picked by i % 5 from five values; index 7 gives
        // 7 % 5 = 2 and so uses 0x22.
        for (i = 0, obfuscated = obfuscated; i < obfuscated.length; i = i + 1) {
            o = obfuscated[i];
            switch (i % 5) {
                case 0: o = (char) (o ^ 0x75);
                        break;
                case 1: o = (char) (o ^ 0x50);
                        break;
                case 2: o = (char) (o ^ 0x22);
                        break;
                case 3: o = (char) (o ^ 0x5d);
                        break;
                default: o = (char) (o ^ 0x48);
                        break;
            }
            obfuscated[i] = o;
        }
        return new String(obfuscated).intern();
    }
}
