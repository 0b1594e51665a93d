/*
 * Handler bound on construction to two event classes whose names are decoded at class
 * initialization; for each kind of event it supplies an LdapAccessAuthPanel. On a result event it
 * installs a panel when the descriptor is an LDAP access authentication descriptor. On a class
 * event it adds a fresh panel as a handler when the event's target class matches a third decoded
 * class name. The three class objects are loaded on first need and cached in static fields, and
 * the third is first loaded by onServiceContext, not by the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceListener implements ResultEventHandler, ServiceEventHandler4
{
    private final EventContext context;
    static Class authEventClass;
    static Class serviceEventClass;
    static Class clientEventClass;
    private static final String[] encodedStrings = new String[]
    {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public AuthenticationServiceListener(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.context.bind((authEventClass == null ? (authEventClass = loadClass(encodedStrings[1])) : authEventClass), this);
        this.context.bind((serviceEventClass == null ? (serviceEventClass = loadClass(encodedStrings[0])) : serviceEventClass), this);
    }

    public void onResult(ServiceEvent event)
    {
        ServiceDescriptor descriptor = event.getDescriptor();

        // Any other descriptor type, including null, leaves the event's panel untouched.
        if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor)
        {
            event.setPanel(new LdapAccessAuthPanel(context, event.getName(), (LDAPAccessAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void onServiceContext(ClassEvent event)
    {
        Class targetClass = event.getTargetClass();
        // A different or null target class adds nothing; Class does not override equals, so this
        // is an identity comparison.
        if ((clientEventClass == null ? (clientEventClass = loadClass(encodedStrings[2])) : clientEventClass).equals(targetClass))
        {
            event.addHandler(new LdapAccessAuthPanel(context, event.getName()));
        }
    }

    static Class loadClass(String name)
    {
        try
        {
            try
            {
                return Class.forName(name);
            }
            catch (ClassNotFoundException e)
            {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable t)
        {
            throw (RuntimeException)rethrow(t);
        }
    }

    private static char[] toXorChars(String targetString)
    {
        char[] input = targetString.toCharArray();
        // Only a single-character input gets this extra XOR before xorDecode; longer input passes
        // through as is.
        if (input.length == 1) input[0] ^= 27;
        return input;
    }

    private static String xorDecode(char[] input)
    {
        int n = input.length;
        for (int i = 0; n > i; i++)
        {
            input[i] ^= new char[] {
                25,
                66,
                86,
                29,
                27
            }[(i % 5)];
        }
        return (new String(input)).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
