/*
 * Command carrying one string value, which the constructor checks with Assert.isValidString. The
 * parameter text is the STRINGS[1] label followed by the value. The command dispatches itself to
 * ChallengeHandler.handleChallenge. The static loadClass resolves a class by name and turns
 * ClassNotFoundException into NoClassDefFoundError. classRef and cachedClass are package-visible
 * slots that this class never assigns.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedValueCommand extends Command {

    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars(""))
    };

    private final String value;
    static Class classRef;

    public NamedValueCommand(Session session, String value) {
        super(session);
        // The check runs before the field is set, so an instance never holds a value that failed
        // it.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(STRINGS[1]).append(value).toString();
    }

    /**
     * The cast is unchecked; a handler of another type throws ClassCastException.
     */
    protected void accept(EventHandler target) {
        ((ChallengeHandler) target).handleChallenge(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, hence the cast; the missing-class exception is kept as
            // the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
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
                    key = 94;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class cachedClass;
}
