/*
 * Passes IP-blocked events from a Domain on to fireEvent. The object binds itself at construction
 * for an event class loaded lazily from eventClassName and stored statically. destroy unbinds the
 * same Class, and onIPBlocked only casts and forwards. The class name is produced during class
 * initialization.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedEventHandler;
import com.elrorio.util.event.Event;

public class IpBlockedTrigger extends TriggerContainer implements IPBlockedEventHandler {

    public IpBlockedTrigger(Domain domain) {
        super(domain);
        // Loading happens at most once per class after success, because the static field
        // short-circuits the ternary.
        this.domain.bind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    private static final String eventClassName = decode(toChars(""));

    static Class eventClass;

    public void destroy() {
        domain.unbind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    public void onIPBlocked(IPBlockedEvent evt) {
        fireEvent(((Event) (evt)));
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Rethrows as an unchecked error while keeping the original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only input of length one is masked, with 0x44.
            cs[0] ^= 0x44;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the stored string
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 68;
                    break;
            }
            // Keys repeat every five characters. Cases 1 and 2 both hold 25, so indices 1 and 2
            // get the same XOR.
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
