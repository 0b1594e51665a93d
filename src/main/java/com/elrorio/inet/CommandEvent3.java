/*
 * A parameterless command bound to a session. Its name is a constant decoded once at class load,
 * and accepting an event handler hands the command to that handler as a result.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent3 extends Command {

    /**
     * Static Class slot that no code in this class assigns.
     */
    static Class eventClass;

    private static final String name = decode(toChars(""));

    public CommandEvent3(Session conn) {
        super(conn);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // The command takes no parameters, so it reports an empty string rather than null.
        return "";
    }

    /**
     * The handler must be a TypedEventHandler. Any other EventHandler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler valueHandler) {
        ((TypedEventHandler) valueHandler).onResult(this);
    }

    static Class loadClass(String name) {
        try {
            // A missing class becomes a NoClassDefFoundError that carries the
            // ClassNotFoundException as its cause, so callers need not handle a checked exception.
            return Class.forName(name);
        } catch (ClassNotFoundException cause) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
        }
    }

    // String constants are stored XOR-masked and unmasked on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is first XORed with 0x3c here and then with 13 at index 0 in
        // decode.
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 6 gives 6 % 5 = 1, so that character is XORed with 121.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
