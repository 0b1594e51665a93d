/*
 * Codec for KeyedRequest2 messages. The wire format is a boolean presence flag, then two byte
 * blocks, then a third block only when the flag is true. readMessage reverses this and builds a
 * new KeyedRequest2 that also carries the key and sig passed in by the caller. The supported class
 * is loaded by name on first use and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SignedPayloadCodec implements ProtocolHandler {

    public String getName() {
        return strings[1];
    }

    static Class cachedClass;
    public Class[] getSupportedClasses() {
        return new Class[] {
            cachedClass == null ? (cachedClass = loadClass(strings[0])) : cachedClass,
        };
    }

    public void writeMessage(Message3 databaseDef, OutputStream out) throws IOException {
        // Any other message type fails here with a ClassCastException.
        KeyedRequest2 sshPacket = (KeyedRequest2)databaseDef;
        // A null MAC writes false and leaves out the third block. Each branch writes the name
        // bytes before the IV.
        if (sshPacket.getMac() == null) {
            BooleanValue.writeValue(false, out);
            ByteBlock.writeBytes(sshPacket.getNameBytes(), out);
            ByteBlock.writeBytes(sshPacket.getIv(), out);
        } else {
            BooleanValue.writeValue(true, out);
            ByteBlock.writeBytes(sshPacket.getNameBytes(), out);
            ByteBlock.writeBytes(sshPacket.getIv(), out);
            ByteBlock.writeBytes(sshPacket.getMac(), out);
        }
    }

    /**
     * The blocks are read by position. The first, held in the local named iv, is what writeMessage
     * took from getNameBytes. The second, held in publicKeyBase64, came from getIv. The third came
     * from getMac.
     */
    public Message3 readMessage(Session session, byte[] key, byte[] sig, InputStream in) throws IOException {
        boolean hasSignature = BooleanValue.readValue(in);
        byte[] iv = ByteBlock.readBytes(in);
        byte[] publicKeyBase64 = ByteBlock.readBytes(in);
        // When the flag is false no third block is read, and the request gets a null signature.
        byte[] signature = hasSignature ? ByteBlock.readBytes(in) : null;
        return new KeyedRequest2(session, key, sig, iv, publicKeyBase64, signature);
    }

    /**
     * Wraps a missing class in NoClassDefFoundError and passes any Throwable on unchecked through
     * rethrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
    });
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 126;
        }
        return key;
    }

    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeString(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * Keys cycle 27, 74, 5, 3, 126 by i % 5.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 27; break;
            case 1 : key = 74; break;
            case 2 : key = 5; break;
            case 3 : key = 3; break;
            default : key = 126; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

}
