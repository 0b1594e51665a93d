/*
 * A command event whose text argument must pass Assert.isValidString and is stored upper-cased.
 * Handlers must be FileListener instances and receive it through onFile. getName and
 * getParametersString draw their text from a static string table. classForName turns a failed
 * Class.forName lookup into a NoClassDefFoundError that keeps the original exception as its cause.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseArgument extends Command {
    private final String value;
    public final static String DEFAULT_ARG = "";
    public static final String DEFAULT_NAME = "";
    static Class cachedClass;
    private static final String[] strings;

    public UpperCaseArgument(Session client, String text) {
        super(client);
        Assert.isValidString(text);
        // toUpperCase() follows the JVM default locale, so the stored value can differ between
        // locales. getValue never returns the original casing.
        this.value = text.toUpperCase();

    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        buffer.append(value);
        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        FileListener fileListener = (FileListener) handler;
        // Any handler that is not a FileListener makes this cast throw ClassCastException.
        fileListener.onFile(this);

    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so callers need no throws
     * clause. initCause keeps the original exception.
     */
    static Class classForName(String s) {
        try {
            Class<?> aClass = Class.forName(s);
            return aClass;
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
            // 0x5e is the position-4 key. For a one-character string, 0xd follows, so the net XOR
            // is 0x5e ^ 0xd = 0x53.
            encodedChars[0] = (char) (encodedChars[0] ^ 0x5e);
        }

        return encodedChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] enc) {
        int index = 0;
        for (int length = enc.length; length > index; index++) {
            char c = enc[index];
            // The key cycle is 0xd, 0x45, 0x12, 0x34, 0x5e for positions 0 to 4. For example,
            // index 6 gives 6 % 5 = 1, so the key is 0x45.
            switch (index % 5) {
                case 1: {

                    c ^= 0x45;
                    break;
                }
                case 2: {

                    c ^= 0x12;
                    break;
                }
                case 3: {

                    c ^= 0x34;
                    break;
                }
                case 4: {

                    c ^= 0x5e;
                    break;
                }
                default: {

                    c ^= 0xd;
                    break;
                }
            }

            enc[index] = c;
        }

        return new String(enc).intern();

    }


    static {

        // Entry 0 is the name and entry 1 is the label placed in front of the upper-cased value.
        strings = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    }

    static Class eventClass;
}
