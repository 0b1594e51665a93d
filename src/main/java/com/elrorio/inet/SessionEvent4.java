/*
 * A command with no parameters whose name is a class constant; handlers receive it through
 * ResultListener2.onEvent. The class also holds a static Class field and a loadClass helper that
 * turns a missing class into NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class SessionEvent4 extends Command {

    static Class loadedClass;
    private static final String name = decrypt(toChars(""));

    public SessionEvent4(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // Always empty, since this command carries no parameters.
        return "";
    }

    /**
     * Handlers must implement ResultListener2, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResultListener2) handler).onEvent(this);
    }

    /**
     * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, keeping it
     * as the cause, so callers need no try block or throws clause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with '['.
     */
    private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '[';
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decrypt(char[] chars) {
        var i = 0;
        for (int len = chars.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'j';
                    break;
                case 1:
                    chars[i] ^= '\024';
                    break;
                case 2:
                    chars[i] ^= '\020';
                    break;
                case 3:
                    chars[i] ^= 'f';
                    break;
                default:
                    chars[i] ^= '[';
                    break;
            }
        }
        return new String(chars).intern();
    }

}
