/*
 * Serializes message type 1 as a CommandEvent2. writePacket emits the event number as an unsigned
 * int, then the name bytes, then the value bytes. readPacket reads them back in that same order
 * and builds a new event bound to the given session. The payload class is looked up by name on
 * first request and then kept in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class ByteMessageSerializer implements PacketSerializer {

    private final static String className = unmask(toChars(""));

    public int getMessageType() {
        return 1;
    }

    public Class[] getPayloadClasses() {
        // The class is resolved on the first call only, and later calls reuse cachedClass.
        return new Class[]{(cachedClass == null ? (cachedClass = loadClass(
                className)) : cachedClass)};
    }

    public void writePacket(Message3 m, OutputStream out) throws IOException {
        // Throws ClassCastException if the message is not a CommandEvent2.
        CommandEvent2 event = (CommandEvent2)m;

        // The field order here must match the read order in readPacket.
        UnsignedInt.writeUnsignedInt((long)event.getNumber(), out);
        ByteBlock.writeBytes(event.getNameBytes(), out);
        ByteBlock.writeBytes(event.getValueBytes(), out);
    }

    public Message3 readPacket(Session conn, InputStream in)
            throws IOException {
        int eventNumber = (int)UnsignedInt.readUnsignedInt(in);
        byte[] name = ByteBlock.readBytes(in);
        byte[] value = ByteBlock.readBytes(in);

        return new CommandEvent2(conn, eventNumber, name, value);
    }

    static Class loadClass(final String cName) {
        try {
            return Class.forName(cName);
        } catch (final ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked error with the
            // original as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError()
                    .initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String unmask(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, so keys repeat every five
        // chars.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class cachedClass;

}
