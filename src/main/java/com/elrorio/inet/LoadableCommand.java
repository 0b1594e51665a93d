/*
 * Command with no parameters that dispatches itself to RequestHandler3.visit. The static loadClass
 * resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError. classRef
 * and cachedClass are package-visible static slots that this class never assigns.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class LoadableCommand extends Command {

    static Class classRef;
    private static final String NAME = decode(toChars(""));

    public LoadableCommand(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The cast is unchecked; a handler of another type throws ClassCastException.
     */
    protected void accept(EventHandler target) {
        ((RequestHandler3) target).visit(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The original exception is kept as the cause, and because the error is unchecked,
            // callers need no throws clause; the cast is there because initCause returns
            // Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class cachedClass;
}
