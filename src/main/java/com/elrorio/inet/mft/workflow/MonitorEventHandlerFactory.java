/*
 * Supplies an event binder that matches one event class and creates a DirectoryChangeHandler for a
 * Domain. The class name is rebuilt at static initialisation by passing a char array through
 * xorChars and then xorToString. matches loads that class the first time and caches it in
 * eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class MonitorEventHandlerFactory extends AbstractEventBinder {

    static Class eventClass;
    private static final String className = xorToString(xorChars(""));

    public MonitorEventHandlerFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class aClass) {
        // Exact identity comparison; a subclass or a same-named class from another loader does not
        // match.
        return aClass == (eventClass == null ? (eventClass = classForName(className)) : eventClass);
    }

    protected TriggerContainer createHandler(Domain domainContext) {
        return new DirectoryChangeHandler(domainContext);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Converted to an unchecked Error, keeping the ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XORs each char with a five-value rotating key
    private static String xorToString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            // The key repeats every five positions, so index 11 takes the second case.
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    // Strings shorter than two chars get their first char pre-XORed
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // Only an array of length one is changed here.
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }

        return chars;
    }
}
