/*
 * Routes reply-sent events into the trigger machinery. Construction binds this handler to the
 * domain under an event class loaded by name, destroy unbinds it under the same class, and handle
 * passes each ReplySentEvent to fireEvent. The name is rebuilt at class initialisation by
 * toKeyChars then decodeChars. The Class is held in the static eventClass shared by all instances.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;

public class ReplySentHandler extends TriggerContainer implements ReplySentEvent.Handler {

    static Class eventClass;
    private static final String className = decodeChars(toKeyChars(""));

    public ReplySentHandler(Domain domainContext) {
        super(domainContext);
        // Fails with NoClassDefFoundError, leaving nothing bound, if the named class cannot be
        // loaded.
        domain.bind(eventClass == null ? (eventClass = classForName(className)) : eventClass, this);
    }

    public void destroy() {
        // Uses the cached Class, so the unbind matches the constructor's bind.
        domain.unbind(eventClass == null ? (eventClass = classForName(className)) : eventClass, this);
    }

    public void handle(ReplySentEvent event) {
        // No cast appears here, unlike the other handlers' callbacks.
        fireEvent(event);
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
            // The key cycles by index: index 1 takes the second case and index 6 takes it again.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    // Strings shorter than two chars get their first char pre-XORed
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-char array is altered before decodeChars.
        if (chars.length == 1) {
            chars[0] ^= 6;
        }

        return chars;
    }
}
