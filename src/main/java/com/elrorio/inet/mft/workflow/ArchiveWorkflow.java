/*
 * Supplies an AbstractEventBinder with one event class and a handler factory. matches reports
 * whether a given class is the same object as a class resolved by name, and createHandler builds a
 * UserConnectBinding for a domain. The resolved class is stored in the static eventClass on the
 * first matches call, and later calls reuse it.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ArchiveWorkflow
        extends AbstractEventBinder {
    private static final String encodedName = xorToString(xorChars(""));
    static Class eventClass;

    public ArchiveWorkflow(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class eventClass) {
        // The parameter shadows the static field, so this.eventClass is needed to reach the cache.
        // The comparison is by identity: a subclass, or a class of the same name from another
        // loader, does not match.
        return eventClass ==
                (this.eventClass == null ? (this.eventClass = loadClass(encodedName)) :
                        this.eventClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        // Each call returns a fresh handler bound to the given domain.
        return new UserConnectBinding(domain);
    }

    static Class loadClass(String encodedString) {
        try {
            return Class.forName(encodedString);
        } catch (ClassNotFoundException e) {
            // A lookup failure surfaces from matches as an unchecked error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(final String name) {
        char[] nameChars = name.toCharArray();
        return nameChars.length == 1 ?
                new char[]{nameChars[0] ^= '}'} :
                nameChars;
    }

    private static String xorToString(final char[] nameChars) {
        for (int i = 0,
             len = nameChars.length; i < len; i++)
            nameChars[i] ^= i % 5 == 0 ? '[' : i % 5 == 1 ? 'S' : i % 5 == 2 ?
                    'I' : i % 5 == 3 ? 'Y' : '}';
        return new String(nameChars).intern();
    }
}
