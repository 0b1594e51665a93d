/*
 * Binds this listener to an EventContext for two event classes whose names are built at class load
 * by decodeChars from the classNames table. When a result event carries a
 * DBAccessAuthenticationServiceDescriptor, it attaches a panel built from that descriptor. When a
 * class event targets a third named class, it adds a fresh panel as a handler. The three Class
 * objects are resolved on first use and cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbAuthServiceListener implements ResultEventHandler, ServiceEventHandler4 {

    private final EventContext context;
    /**
     * Static caches filled on first use by the ternaries below; null means not yet resolved.
     */
    static Class serviceEventClass;
    static Class classEventClass;
    static Class dbAccessServiceClass;
    /**
     * Index 0 names the service event class, 1 the class event class and 2 the target class
     * compared in onServiceContext.
     */
    private static final String[] classNames = {decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars(""))};

    public DbAuthServiceListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Both bindings happen in the constructor, so this listener receives events from the
        // moment it is built; each name is resolved once per class, not per instance.
        this.context.bind(serviceEventClass == null ? (serviceEventClass = classForName(classNames[0])) : serviceEventClass, this);
        this.context.bind(classEventClass == null ? (classEventClass = classForName(classNames[1])) : classEventClass, this);
    }

    public void onResult(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Any other descriptor type leaves the event unchanged, so other handlers can still supply
        // a panel.
        if(descriptor instanceof DBAccessAuthenticationServiceDescriptor) {
            event.setPanel(new DBAccessAuthenticationServicePanel(context, event.getName(), (DBAccessAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void onServiceContext(ClassEvent event) {
        Class targetClass = event.getTargetClass();
        // equals is called on the cached class, so a null target class simply fails to match.
        if((dbAccessServiceClass == null ? (dbAccessServiceClass = classForName(classNames[2])) : dbAccessServiceClass).equals(targetClass)) {
            event.addHandler(new DBAccessAuthenticationServicePanel(context, event.getName()));
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an error, which lets the lazy lookups sit inside
            // expressions and constructors that declare no throws.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Applies the extra XOR step used for strings shorter than two characters.
    private static char[] toXorChars(final String s)
    {
        char[] c = s.toCharArray();
        // Empty and longer arrays pass through untouched.
        if(c.length == 1)
        {
            c[0] ^= 'p';
        }
        return c;
    }

    // Decodes an obfuscated string by XOR-ing each char with a five-value key cycle.
    private static String decodeChars(final char[] encoded)
    {
        for(int i = 0; i < encoded.length; i++)
        {
            // The key depends only on position: index 7 gives 7 % 5 = 2 and uses the third value.
            switch(i % 5)
            {
                case 0:
                    encoded[i] ^= 79;
                    break;
                case 1:
                    encoded[i] ^= 120;
                    break;
                case 2:
                    encoded[i] ^= 13;
                    break;
                case 3:
                    encoded[i] ^= 52;
                    break;
                default:
                    encoded[i] ^= 112;
            }
        }

        // The input array is changed in place, and the interned result lets equal names share one
        // String instance.
        return new String(encoded).intern();
    }

}
