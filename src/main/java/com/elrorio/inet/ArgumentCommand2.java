/*
 * Represents a command that carries one string argument, built either from a raw string or from
 * the text a StatusCode prints. Its name and the prefix of its parameter string come from a static
 * table, filled once at class initialisation by passing each entry through toKeyChars and then
 * decodeString. accept hands the command to a handler cast to ResultListener, so any handler
 * dispatched here must implement that interface. loadClass gives callers a class looked up by
 * name, with cachedClass as the place to keep it.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class ArgumentCommand2 extends Command {
    private final String argument;

    public ArgumentCommand2(Session sessionContext, String argument) {
        super(sessionContext);

        this.argument = argument;
    }

    /**
     * Creates command whose argument is the string form of the status.
     *
     * @param sessionContext context session
     * @param status         source status
     */
    public ArgumentCommand2(Session sessionContext, StatusCode status) {
        // The status is turned into text with toString, so a null status fails here with
        // NullPointerException before the other constructor runs.
        this(sessionContext, status.toString());
    }

    /**
     * Returns command argument.
     *
     * @return command argument
     */
    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Joins the table prefix and the argument. The constructor does not check the argument, so
        // a null argument is appended by StringBuffer as the text null.
        return new StringBuffer().append(strings[0]).append(argument).toString();
    }

    /**
     * The cast throws ClassCastException for any handler that is not a ResultListener.
     */
    protected void accept(EventHandler handler) {
        ((ResultListener) handler).onResult(this);
    }
    static Class cachedClass;
    // Loads a class by name for a cached class reference.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the result is cast back to NoClassDefFoundError; the
            // ClassNotFoundException is kept as its cause and the caller gets an Error rather than
            // a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static final String[] strings = new String[] {
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern()
    };
    /**
     * Copies the characters into a new array. A single-character value gets one extra XOR with the
     * constant that decodeString uses for the default case, so its only character is XORed twice
     * in total.
     */
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 17;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // XORs each character with one of five constants chosen by its index modulo 5; for
        // example, indexes 0, 5 and 10 share the case-0 constant, and index 7 uses the case-2
        // constant. XOR is its own inverse, so running the loop again restores the input.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 31;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 74;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 26;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 77;
                    break;
                }
                default: {
                    keyChars[i] ^= 17;
                    break;
                }
            }
        }
        // intern returns the canonical instance, so equal results share one String object.
        return String.valueOf(keyChars).intern();
    }
}
