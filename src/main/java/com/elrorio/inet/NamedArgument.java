/*
 * A command event for a session that carries one non-null string argument. Handlers must be
 * JobEventHandler instances and receive it through handle. getName returns one entry of the static
 * string table, and getParametersString puts another entry in front of the argument. classForName
 * turns a failed Class.forName lookup into a NoClassDefFoundError that keeps the original
 * exception as its cause.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedArgument extends Command {
    private final String argument;
    static Class cachedClass;
    private static final String[] strings;

    public NamedArgument(Session client, String argument) {
        super(client);
        Assert.notNull(argument);
        this.argument = argument;

    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        // The argument is appended as it is, with no quoting or escaping.
        buffer.append(argument);
        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        // Any handler that is not a JobEventHandler makes this cast throw ClassCastException.
        JobEventHandler jobHandler = (JobEventHandler) handler;
        jobHandler.handle(this);

    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so callers need no throws
     * clause. initCause keeps the original exception reachable.
     */
    static Class classForName(String s) {
        try {
            Class<?> aClass2 = Class.forName(s);
            return aClass2;
        } catch (ClassNotFoundException e) {

            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;

        }

    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] toXorChars(String s) {
        char[] encodedChars = s.toCharArray();
        if (encodedChars.length == 1) {
            // 0x37 is the position-4 key. For a one-character string, decodeString then applies
            // 0x3f, so the net XOR is 0x37 ^ 0x3f = 0x08.
            encodedChars[0] = (char) (encodedChars[0] ^ 0x37);
        }

        return encodedChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] enc) {
        int index = 0;
        for (int length = enc.length; length > index; index++) {
            char c = enc[index];
            // The key cycle is 0x3f, 0x53, 0x4a, 0x1c, 0x37 for positions 0 to 4. For example,
            // index 5 wraps to 0 and uses 0x3f.
            switch (index % 5) {
                case 1: {

                    c ^= 0x53;
                    break;
                }
                case 2: {

                    c ^= 0x4a;
                    break;
                }
                case 3: {

                    c ^= 0x1c;
                    break;
                }
                case 4: {

                    c ^= 0x37;
                    break;
                }
                default: {

                    c ^= 0x3f;
                    break;
                }
            }

            enc[index] = c;
        }

        return new String(enc).intern();

    }


    static {

        // Entry 0 is the name and entry 1 is the parameter label.
        strings = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };
    }

    static Class eventClass;
}
