/*
 * Registers with an EventContext and answers service events by supplying
 * DBAuthenticationServicePanel instances. The constructor binds this handler under two classes
 * that are loaded by name on first use. onResult attaches a panel to a ServiceEvent only when its
 * descriptor is a DBAuthenticationServiceDescriptor. onServiceContext adds a panel as a handler
 * only when the event's target class equals a third class loaded the same way. All three loaded
 * classes are cached in static fields that every instance shares.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbAuthenticationEventHandler implements ResultEventHandler, ServiceEventHandler4 {

    private final EventContext context;

    public DbAuthenticationEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding inside the constructor means the handler is registered as soon as it exists.
        // Each ternary loads its class once and stores it in the static field, so later instances
        // reuse the cached Class.
        this.context.bind(serviceClass == null ? (serviceClass = loadClass(strings[2])) : serviceClass, this);
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(strings[1])) : serviceEventClass, this);
    }

    public void onResult(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // For any other descriptor type this method leaves the event's panel unset.
        if (descriptor instanceof DBAuthenticationServiceDescriptor) {
            event.setPanel(new DBAuthenticationServicePanel(context, event.getName(), (DBAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void onServiceContext(ClassEvent event) {
        Class targetClass = event.getTargetClass();
        // The comparison uses equals on Class objects, so it is an exact class match: a subclass
        // of the loaded class does not qualify.
        if ((comparisonClass == null ? (comparisonClass = loadClass(strings[0])) : comparisonClass).equals(targetClass)) {
            event.addHandler(new DBAuthenticationServicePanel(context, event.getName()));
        }
    }

    /**
     * Rethrows a missing class as an unchecked NoClassDefFoundError with the
     * ClassNotFoundException as its cause. This is why the constructor and handler methods need no
     * throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    static Class serviceClass;
    static Class serviceEventClass;
    static Class comparisonClass;
    /**
     * Built once at class initialization: index 0 names the comparison class, 1 the event class
     * and 2 the service class.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // The extra XOR is applied only to one-character input; longer arrays pass through
        // unchanged before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with one of five keys, chosen by its index modulo 5. The result
            // is interned, so equal strings share one instance.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x68;
                    break;
                case 1:
                    chars[i] ^= 0x10;
                    break;
                case 2:
                    chars[i] ^= 0x46;
                    break;
                case 3:
                    chars[i] ^= 0x70;
                    break;
                default:
                    chars[i] ^= 0x39;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
