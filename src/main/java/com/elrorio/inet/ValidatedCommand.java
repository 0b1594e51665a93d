/*
 * Command carrying one string argument that must pass Assert.isValidString when the command is
 * made. Its name and the prefix of its parameter string come from a static table filled once at
 * class initialisation. accept passes the command to a handler cast to FileHandler through
 * handleFile. loadClass looks up a class by name and turns a missing class into
 * NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidatedCommand extends Command {
    private final String argument;

    public ValidatedCommand(Session connection, String argument) {
        super(connection);

        // Checked before the field is set, so an argument that fails the check never produces a
        // command.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The text is the strings[1] prefix followed directly by the argument.
        return new StringBuffer().append(strings[1]).append(argument).toString();
    }

    /**
     * The cast throws ClassCastException for any handler that is not a FileHandler.
     */
    protected void accept(EventHandler handler) {
        ((FileHandler) handler).handleFile(this);
    }
    static Class cachedClass;
    // Loads a class by name for a cached class reference.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause, and the cast restores the
            // NoClassDefFoundError type that initCause hides.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static final String[] strings = new String[] {
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern()
    };
    /**
     * Copies the characters into a new array. A single-character value is XORed once here and
     * again at index 0 in decodeString.
     */
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 7;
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
                    keyChars[i] ^= 2;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 48;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 31;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 93;
                    break;
                }
                default: {
                    keyChars[i] ^= 7;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
