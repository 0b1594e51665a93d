/*
 * Pairs one event type with a handler for a binder built on an EventContext. matches accepts only
 * the class named by eventClassName, compared by identity, so subclasses and other types return
 * false. createHandler builds a fresh FileRenameHandler for the given Domain on each call. The
 * Class is resolved on first use and kept in the static field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class DirectoryTriggerFactory extends AbstractEventBinder {

    public DirectoryTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    static Class eventClass;

    private static final String eventClassName = decode(toChars(""));

    protected boolean matches(Class eventType) {
        // The first call runs Class.forName. A missing class surfaces here as NoClassDefFoundError
        // instead of at construction.
        return eventType == (eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new FileRenameHandler(domain);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x46;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the stored string
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 70;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
