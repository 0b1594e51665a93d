/*
 * Turns a received text message into an error on the caller's side. process checks the message
 * type and then always throws an IOException carrying the message text, so it never returns
 * normally. getType resolves the handled class from a name decoded at class load and caches it in
 * a static field that loadClass fills on first use.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

public final class ErrorResponseHandler2 extends AbstractSerializer {
    /**
     * Holds the resolved class after the first getType call; null until then.
     */
    static Class cachedClass;
    private static final String className = decodeString(toObfuscatedChars(""));

    public Class getType() {
        return cachedClass != null ? cachedClass : (cachedClass = loadClass(className));
    }

    public void process(Message msg, TransferSession dataTransferSession) throws IOException {
        // The type is verified before the cast to TextMessage.
        checkType(msg);
        throw new IOException(((TextMessage) msg).getText());
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause,
     * so callers need no checked exception.
     */
    static Class loadClass(String name) {
        try {
            Class cls = Class.forName(name);
            return cls;
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input changes, XORed with 0x12, the decode loop's default key.
     */
    private static char[] toObfuscatedChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the class name.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int bound = length;

        // Five-key XOR cycle by index mod 5, done in place; for example index 3 and index 8 both
        // use 'Q'.
        while (i < bound) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i % 5) {
                case 0:
                    key = '<';
                    break;
                case 1:
                    key = '@';
                    break;
                case 2:
                    key = 'O';
                    break;
                case 3:
                    key = 'Q';
                    break;
                default:
                    key = '\u0012';
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            bound = length;
            i++;
        }
        return new String(resultChars).intern();
    }
}
