/*
 * A serializer step that, for each message it processes, checks the message type, moves the
 * session's directory one level up and then sends defaultSerializer through the session. getType
 * loads its class by name on first use and keeps it in cachedClass for later calls.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.File;
import java.io.IOException;

/**
 * Moves the session directory to its parent and sends the default serializer.
 */
public final class PackageInstaller extends AbstractSerializer {
    public Class getType() {
        return  cachedClass==null?  cachedClass = loadClass(className) :  cachedClass;
    }

    public void process(Message message, TransferSession session) throws IOException {
        // checkType runs first, so the directory is changed only if that check returns normally.
        checkType(message);

        File home = session.getDirectory();
        // getParentFile returns null when the path has no parent, for example a root directory,
        // and that null is passed to setDirectory unchanged.
        session.setDirectory(home.getParentFile());

        // Sending happens after the directory change, so the serializer goes out with the session
        // already pointing at the parent.
        session.send(defaultSerializer);
    }
    static Class cachedClass;
    // Loads a class by name for a cached class reference.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause of the NoClassDefFoundError, which
            // is thrown instead of a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    /**
     * Computed once at class initialisation and used as the name for getType's lookup.
     */
    private static final String className = String.valueOf(decodeString(toObfuscatedChars("")))
            .intern();
    private static char[] toObfuscatedChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 40;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // Each character is XORed with a constant chosen by its index modulo 5, and the result is
        // interned.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 12;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 126;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 18;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 23;
                    break;
                }
                default: {
                    keyChars[i] ^= 40;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
