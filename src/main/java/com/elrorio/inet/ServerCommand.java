/*
 * Command that holds an upper-cased command name and its argument text, delivered to
 * StatusHandler2 handlers through onDirectoryEvent. The name must be a valid string, but the
 * argument only has to be non-null, so an empty argument is allowed. getName returns a fixed table
 * entry, not the stored name, while getParametersString rebuilds a display form from the
 * upper-cased name and the argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ServerCommand extends Command {

    public static final String PREFIX = "";
    public static final String SEPARATOR = "";
    public static final String SUFFIX = "";
    public static final String TRAILER = "";

    private final String uppercaseName;
    private final String argument;


    public ServerCommand(Session context, String name, String argument) {
        super(context);

        Assert.isValidString(name);

        // Upper-casing once at construction spares later comparisons on getUppercaseName any case
        // handling; for example, "list" is stored as "LIST".
        uppercaseName = name.toUpperCase();

        Assert.notNull(argument);

        this.argument = argument;
    }

    public String getUppercaseName() {
        return uppercaseName;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // Layout is strings[0], the upper-cased name, strings[1], then the argument.
        return new StringBuffer().append(strings[0]).append(uppercaseName).append(strings[1]).append(
                argument).toString();
    }

    protected void accept(EventHandler handler) {
        ((StatusHandler2)handler).onDirectoryEvent(this);
    }

    private static char[] encodeChars(String str) {
        char c[] = str.toCharArray();

        if (c.length == 1) {
            c[0] ^= '!';
        }

        return c;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[]) {
        int i = ac.length;

        for (int j = 0; j < i; j++) {
            // XORs each char in place with key char j % 5, so index 5 reuses key char 0.
            ac[j] ^= ("rpu\032!").charAt(j % 5);
        }

        return (new String(ac)).intern();
    }

    static Class cachedClass = null;
    private static final String strings[] = {decodeString(encodeChars("")), decodeString(encodeChars(
            "")), decodeString(encodeChars(""))};

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                // The ClassNotFoundException is wrapped in NoClassDefFoundError, then rethrown
                // undeclared.
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }
}
