/*
 * Serializer for message type 93, whose payload is a `RangeCommand` holding a start and an end
 * value. `writePacket` writes both as unsigned 32-bit integers, and `readPacket` reads them back
 * in the same order to build a command bound to the given session. The payload class is found by a
 * name decoded at class initialization, looked up lazily and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongPairMessageSerializer implements PacketSerializer {

    static Class cachedClass;
    private final static String className = decodeString(decodeChars(""));

    public int getMessageType() {
        return 93;
    }

    public Class[] getPayloadClasses() {
        // The class is loaded on first call and reused afterwards; a new array is returned each
        // time.
        return new Class[] {cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass};
    }

    public void writePacket(Message3 packet, OutputStream out) throws IOException {
        // Any other `Message3` type fails here with a `ClassCastException`.
        RangeCommand command = (RangeCommand) packet;

        // Start must precede end on the wire, matching the read order in `readPacket`.
        UnsignedInt.writeUnsignedInt(command.getStart(), out);
        UnsignedInt.writeUnsignedInt(command.getEnd(), out);
    }

    public Message3 readPacket(Session session, InputStream in) throws IOException {
        long start = UnsignedInt.readUnsignedInt(in);
        // Values are unsigned 32-bit, so each lies in 0 to 4294967295 and fits in the `long`.
        long end = UnsignedInt.readUnsignedInt(in);

        return new RangeCommand(session, start, end);
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // `initCause` returns the `NoClassDefFoundError`, which the outer catch rethrows
                // unchecked.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    private static char[] decodeChars(String encodedText) {
        char[] chars = encodedText.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed once here before the positional pass.
            chars[0] = (char) (int) (chars[0] ^ 87);
        }
        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeString(char[] encryptedChars) {
        char[] chars = encryptedChars;
        int cryptedLength = chars.length;

        for (int i = 0; i < cryptedLength; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] =
                            (char) (chars[i] ^ 10);
                    break;
                case 1:
                    chars[i] =
                            (char) (chars[i] ^ 125);
                    break;
                case 2:
                    chars[i] =
                            (char) (chars[i] ^ 120);
                    break;
                case 3:
                    chars[i] =
                            (char) (chars[i] ^ 63);
                    break;
                default:
                    chars[i] =
                            (char) (chars[i] ^ 87);
            }
        }

        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

}
