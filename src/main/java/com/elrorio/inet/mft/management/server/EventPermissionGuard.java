/*
 * Refuses a descriptor bind when the bound service class is one of the datastore service types and
 * the event already finds a domain handler for a listed type. The constructor registers the guard
 * in the event context under the class named by strings[0]. Each checkPermission call fetches the
 * current type list through DatastoreServiceLister and may mark the event denied with a
 * PermissionException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class EventPermissionGuard implements PermissionListener {
    private final EventContext eventContext;

    public EventPermissionGuard(EventContext eventContext) {
        // Rejects a null context before binding, so the guard is never registered without one.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(guardClass(), this);
    }

    public void checkPermission(DescriptorBindEvent event) {
        // Read once per call. When set, the loop below stops after checking only the first listed
        // type.
        boolean flag = (AccessPolicyGuard.debugFlag);
        // Fetches the list on every call, so a change in the listed types takes effect at the next
        // check.
        Class[] classes = new DatastoreServiceLister(eventContext).execute().getServiceTypes();
        // Does an equality search for the event's service class. Classes not in the list return
        // here without any denial.
        Object found = new ObjectFinder(new EqualityCriterion(event.getServiceClass()))
                .find(classes);
        if (found == null) {
            return;
        }
        // With the flag clear, every listed type is checked, and setDenied can be called several
        // times, each time with a new exception.
        for (int i = 0; i < classes.length; i++) {
            if (event.findDomainHandler(classes[i]) != null) {
                // The message is strings[1] followed by the event's domain.
                event.setDenied(new PermissionException(strings[1] + event.getDomain() + ""));
            }
            if (flag) {
                break;
            }
        }

    }

    private Class guardClass() {
        Class _class = guardClass;
        if (_class == null) {
            _class = guardClass = loadClass(strings[0]);
        }
        return _class;
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= '\016';
        return ac;
    }

    private static String decode(char[] string) {
        for (int i0 = 0, l0 = string.length; l0 > i0; i0++)
            string[i0] = (char) (string[i0] ^ (switch (i0 % 5) {
                case 0:
                    yield 29;
                case 1:
                    yield 48;
                case 2:
                    yield 22;
                case 3:
                    yield 97;
                default:
                    yield 14;
            }));
        return new String(string).intern();
    }

    static {
        strings = (new String[] {
                decode(toXorChars("")), decode(toXorChars(""))
        });
    }
    static Class guardClass;
    private static final String strings[];
}
