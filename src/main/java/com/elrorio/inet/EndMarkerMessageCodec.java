/*
 * Encodes and decodes a fixed marker message with type id 69 and no fields. Writing sends the id
 * byte followed by a newline. Reading consumes only the next byte and checks that it is the
 * newline, so the caller must read the id first. Every successful read returns the same
 * EndOfDirectory instance.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EndMarkerMessageCodec extends MessageCodec4 {

    private static final String[] STRINGS = new String[]{
            decode(prepare("")),
            decode(prepare(""))
    };

    private final static byte TYPE_ID = 69;
    /**
     * Returned by every successful readMessage, so callers receive the same reference each time.
     */
    private final static EndOfDirectory SHARED_MESSAGE = new EndOfDirectory();
    static Class messageClass;

    public byte getTypeId() {
        return TYPE_ID;
    }

    public Class getMessageClass() {
        // Loaded by name on first request and cached in a static field shared by all instances.
        return messageClass == null ? (messageClass = loadClass(STRINGS[1])) : messageClass;
    }

    public Message readMessage(InputStream in) throws IOException {
        int b = in.read();

        // Fails on end of stream (-1) and on any byte other than newline.
        if (b == -1 || b != '\n') {
            throw new IOException(STRINGS[0]);
        }

        return SHARED_MESSAGE;
    }

    public void writeMessage(Message message, OutputStream out) throws IOException {
        // checkType runs before any byte is written.
        checkType(message);
        // No content of the message is encoded, only the type id and the terminator.
        byte[] buffer = {TYPE_ID, '\n'};

        out.write(buffer);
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
            chars[0] ^= 0x34;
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
                    key = 37;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
