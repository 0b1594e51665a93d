/*
 * Serializer for TextMessage2 whose process never returns normally. After checkType, it throws an
 * IOException carrying the message text, so a text message handled here reaches the caller as an
 * I/O failure. The handled type is looked up by name on first request and kept in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

public final class TextMessageSerializer extends AbstractSerializer {

    static Class cachedClass;
    private final static String className = decode(toObfuscatedChars(""));

    public Class getType() {
        // The class is looked up only while cachedClass is null, then reused.
        return cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass;
    }

    public void process(Message message, TransferSession session) throws IOException {
        checkType(message);
        // The text becomes the exception message; the session is not touched.
        throw new IOException(((TextMessage2) message).getText());
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, keeping the ClassNotFoundException as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toObfuscatedChars(String str) {
        char[] chars = str.toCharArray();
        // Only one-character inputs are changed here.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x5d);
        }
        return chars;
    }

    // Undoes the XOR masking of an encoded string constant.
    private static String decode(char[] chars) {
        char[] obfuscated;
        char o;
        int i;
        obfuscated = chars;
        // The key is selected by i % 5; index 1 uses 0x42.
        for (i = 0, obfuscated = obfuscated; i < obfuscated.length; i = i + 1) {
            o = obfuscated[i];
            switch (i % 5) {
                case 0: o = (char) (o ^ 0x71);
                        break;
                case 1: o = (char) (o ^ 0x42);
                        break;
                case 2: o = (char) (o ^ 0x12);
                        break;
                case 3: o = (char) (o ^ 0x44);
                        break;
                default: o = (char) (o ^ 0x5d);
                        break;
            }
            obfuscated[i] = o;
        }
        return new String(obfuscated).intern();
    }
}
