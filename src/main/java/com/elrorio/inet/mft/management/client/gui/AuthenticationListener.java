package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationListener
implements ResultEventHandler, ServiceEventHandler4 {

    private final EventContext eventContext;

    public AuthenticationListener(final EventContext c) {
        Assert.notNull(c);
        this.eventContext = c;
        this.eventContext.bind(AuthenticationListener.serviceAddedClass == null ? (AuthenticationListener.serviceAddedClass = loadClass(STRINGS[2])) : AuthenticationListener.serviceAddedClass, this);
        this.eventContext.bind(AuthenticationListener.serviceRemovedClass == null ? (AuthenticationListener.serviceRemovedClass = loadClass(STRINGS[1])) : AuthenticationListener.serviceRemovedClass, this);
    }

    @Override
    public void onResult(final ServiceEvent evt) {
        final ServiceDescriptor desc = evt.getDescriptor();
        if (desc instanceof LDAPAuthenticationServiceDescriptor) {
            evt.setPanel(new LdapAuthenticationPanel(this.eventContext, evt.getName(), (LDAPAuthenticationServiceDescriptor)desc));
        }
    }

    @Override
    public void onServiceContext(final ClassEvent evt) {
        final Class targetClass = evt.getTargetClass();
        if ((AuthenticationListener.domainClass == null ? (AuthenticationListener.domainClass = loadClass(STRINGS[0])) : AuthenticationListener.domainClass).equals(targetClass)) {
            evt.addHandler(new LdapAuthenticationPanel(this.eventContext, evt.getName()));
        }
    }
    
    static Class serviceAddedClass;
    static Class serviceRemovedClass;
    static Class domainClass;
    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static final String[] STRINGS = {
         decodeString(encodeChars("")),  decodeString(encodeChars("")),  decodeString(encodeChars(""))
    };

    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }

    private static char[] encodeChars(final String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '7';
        }
        return chars;
    }

    private static String decodeString(final char[] text) {
        for (int i = 0, length = text.length; i < length; ++i) {
            switch (i % 5) {
                case 0: {
                    text[i] ^= 'v';
                    break;
                }
                case 1: {
                    text[i] ^= 'n';
                    break;
                }
                case 2: {
                    text[i] ^= '~';
                    break;
                }
                case 3: {
                    text[i] ^= '\u000f';
                    break;
                }
                default: {
                    text[i] ^= '7';
                    break;
                }
            }
        }
        return new String(text).intern();
    }
}
