/*
 * Connects log-updated callbacks to the trigger machinery. The constructor binds this handler to
 * the domain under an event class loaded by name, and destroy unbinds it under the same class.
 * onLogUpdated forwards each event to fireEvent. The name comes from toKeyChars and then
 * decodeChars at class initialisation, and the Class is cached in the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedListener;
import com.elrorio.util.event.Event;

public class LogUpdatedHandler extends TriggerContainer implements LogUpdatedListener {

    static Class eventClass;
    private static final String className = decodeChars(toKeyChars(""));

    public LogUpdatedHandler(Domain domainContext) {
        super(domainContext);
        // The first construction loads the class and later ones reuse it; a load failure throws
        // NoClassDefFoundError before binding.
        domain.bind(eventClass == null ? (eventClass = classForName(className)) : eventClass, this);
    }

    public void destroy() {
        // The shared cache gives destroy the same Class the constructor bound under.
        domain.unbind(eventClass == null ? (eventClass = classForName(className)) : eventClass, this);
    }

    public void onLogUpdated(LogUpdatedEvent event) {
        fireEvent((Event) event);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XORs each char with a five-value rotating key
    private static String decodeChars(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            // Index i selects key i % 5: index 2 gets the third case, and index 7 gets it again.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 58;
                    break;
            }
            // Compound ^= casts the result back to char implicitly.
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    // Strings shorter than two chars get their first char pre-XORed
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }

        return chars;
    }
}
