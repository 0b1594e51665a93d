/*
 * A Command with no parameters. Its name comes from the XOR helpers at class initialization, and
 * dispatch hands it to ListEventHandler.handle.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleNamedEvent extends Command {

    private static final String name = fromXorChars(toXorChars(""));

    public SimpleNamedEvent(Session connection) {
        super(connection);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // There are no parameters, so the parameters string is always empty.
        return "";
    }

    /**
     * The handler must implement ListEventHandler, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ListEventHandler)eventHandler).handle(this);
    }

    // XOR helpers for the obfuscated string literals
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {

            // The character '-' has value 45, the same as the position-4 key below, and only a
            // one-character input is changed.
            char key = (char) ('-' ^ chars[0]);
            chars[0] = key;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char key;
            // The key cycles by position modulo 5, for example position 5 uses 84 again and
            // position 6 uses 124.
            switch (i % 5) {
                case 0: key = 84; break;
                case 1: key = 124; break;
                case 2: key = 9; break;
                case 3: key = 50; break;
                default: key = 45;
            }
            char aChar = chars[i];
            char encoded = (char)(aChar ^ key);
            chars[i] = encoded;
        }
        return new String(chars).intern();
    }

    static Class cachedClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as NoClassDefFoundError with its
            // cause attached, so callers need no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
