/*
 * Refuses to bind a registered service type into a domain that already holds a handler of any
 * registered type. The constructor binds this instance to an event class in the given
 * EventContext. On each bind event it collects the service types that handlers report through an
 * AuthServiceLister. It then denies the event when the requested class is one of those types and
 * the domain already has a handler of one of them.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ServiceAccessControl implements PermissionListener {

    /**
     * Looked up by index: 0 is the denial message prefix, 1 the bound event class name.
     */
    private static final String[] strings;

    private final EventContext eventContext;

    public ServiceAccessControl(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(eventClass == null ? eventClass = loadClass(strings[1])
                : eventClass, this);
    }

    public void checkPermission(DescriptorBindEvent event) {
        boolean debug = AccessPolicyGuard.debugFlag;
        AuthServiceLister finder = new AuthServiceLister(eventContext);

        // The list is gathered fresh on each call by executing the lister in this context.
        Class[] descriptorClasses = finder.execute().getServiceTypes();
        ObjectFinder ofinder = new ObjectFinder(new EqualityCriterion(event.getServiceClass()));

        Object found = ofinder.find(descriptorClasses);
        // A service class that no handler registered is let through without any further check.
        if (found == null) {
            return;
        }
        int i = 0;
        for (; i < descriptorClasses.length; i++) {
            Class clazz = descriptorClasses[i];
            // Example: with registered types A and B, binding A into a domain that already has a B
            // handler is denied. setDenied can run once for each matching type, because the loop
            // continues after a denial.
            if (event.findDomainHandler(clazz) != null) {
                // The message is the prefix at index 0 followed by the domain's string form.
                PermissionException e = new PermissionException(strings[0] + (event.getDomain())
                        + "");
                event.setDenied(e);
            }
            if (debug) {
                break;
            }
        }
        if (Event.eventToggle) {
            AccessPolicyGuard.debugFlag = !debug;
        }
    }

/**
 * Loads a class by name; a missing class becomes NoClassDefFoundError carrying the
 * ClassNotFoundException as cause.
 */
static Class loadClass(String name) {
try {
try {
return Class.forName(name);
} catch (ClassNotFoundException cause) {
throw new NoClassDefFoundError().initCause(cause);
}
} catch (Throwable thrown) {
throw rethrow(thrown);
}
}
static Class eventClass;
static {
String[] decoded = new String[2];
decoded[0] = decodeString(decodeChars(""));
decoded[1] = decodeString(decodeChars(""));
strings = decoded;
}

private static char[] decodeChars(String s) {
char[] c = s.toCharArray();
if (c.length == 1)
c[0] ^= 0x55;
return c;
}
/**
 * XORs each char in place with a value chosen by index mod 5, for example index 3 uses 21, then
 * interns the string.
 */
private static String decodeString(char[] c) {
for (int i = 0, n = c.length; i < n; ++i) {
switch (i % 5) {
case 0:
c[i] ^= 81;
break;
case 1:
c[i] ^= 105;
break;
case 2:
c[i] ^= 67;
break;
case 3:
c[i] ^= 21;
break;
default:
c[i] ^= 85;
break;
}
}
return (new String(c)).intern();
}

// Throws the given throwable without declaring it.
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
throw (T) thrown;
}
}
