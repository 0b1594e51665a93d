/*
 * A Command that carries one string value, checked by Assert.isValidString when constructed.
 * getName and getParametersString take their text from the strings array, and dispatch hands the
 * event to TaskEventHandler.handleNamedValue. The strings are produced at class initialization by
 * two private XOR helpers, and the class also has a static Class field with a loadClass helper.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedValueEvent extends Command {

    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };
    private final String value;

    public NamedValueEvent(Session connection, String value) {
        super(connection);
        // Construction fails here if the value does not pass isValidString, so getValue returns
        // only values that passed.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The parameter text is the strings[1] label followed directly by the value.
        return new StringBuffer().append(strings[1]).append(value).toString();
    }

    /**
     * The handler must implement TaskEventHandler, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((TaskEventHandler)eventHandler).handleNamedValue(this);
    }

    // XOR helpers for the obfuscated string literals
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {

            // A one-character input is XORed with 62, the same value as the position-4 key.
            char key = (char) (62 ^ chars[0]);
            chars[0] = key;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char key;
            // The keys cycle by position modulo 5, for example position 3 uses 31 and position 9
            // (9 % 5 = 4) uses 62.
            switch (i % 5) {
                case 0: key = 66; break;
                case 1: key = 69; break;
                case 2: key = 45; break;
                case 3: key = 31; break;
                default: key = 62;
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
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError that
            // keeps the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
