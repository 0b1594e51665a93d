/*
 * Event binder that claims exactly one event class and creates a LogUpdatedHandler for a given
 * domain. The class is looked up by name on first use and cached in a static field. The comparison
 * is by identity, so subclasses of that class do not match.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ClientEventBinder extends AbstractEventBinder {

    static Class eventClass;

    private static final String eventClassName = decode(prepare(""));

    public ClientEventBinder(EventContext context) {
        super(context);
    }

    protected boolean matches(Class candidate) {
        // The first call loads the class and stores it, and later calls reuse the cached Class
        // without another lookup.
        return candidate == (eventClass != null ? eventClass : (eventClass = loadClass(eventClassName)));
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new LogUpdatedHandler(domain);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, so it is rethrown as an unchecked
            // NoClassDefFoundError with the original as its cause; a caller of matches gets an
            // Error, not false.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0 ; i < chars.length ; i++) {
            int key;
            // XORs each character with one of five keys chosen by its index mod 5, then interns
            // the result.
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
