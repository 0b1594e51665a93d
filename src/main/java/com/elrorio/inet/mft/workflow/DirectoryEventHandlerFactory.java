/*
 * Supplies an event binder that reports whether a given class is its event class and builds a
 * CurrentTimeListener for a Domain. The event class name is rebuilt once, at static
 * initialisation, by passing a char array through xorChars and then xorToString. matches loads
 * that class the first time it runs and keeps it in eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class DirectoryEventHandlerFactory extends AbstractEventBinder {

    static Class eventClass;
    private static final String className = xorToString(xorChars(""));

    public DirectoryEventHandlerFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class aClass) {
        // Compares by identity, so only the exact loaded Class matches. The first call performs
        // Class.forName and later calls reuse the cached result.
        return aClass == (eventClass == null ? (eventClass = classForName(className)) : eventClass);
    }

    protected TriggerContainer createHandler(Domain domainContext) {
        return new CurrentTimeListener(domainContext);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows as an unchecked Error, keeping the ClassNotFoundException as its cause, so
            // matches needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XORs each char with a five-value rotating key
    private static String xorToString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            // The key cycles with the index: index 7 takes the third case, and index 10 wraps back
            // to the first.
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    // Strings shorter than two chars get their first char pre-XORed
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-char array is altered here; an empty or longer array is returned untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }

        return chars;
    }
}
