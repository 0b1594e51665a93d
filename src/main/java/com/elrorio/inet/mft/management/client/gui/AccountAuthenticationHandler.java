/*
 * Connects account-authentication panels to the event system. The constructor binds this handler
 * in the given EventContext for two event classes. Those classes are loaded by name on first use
 * and cached in static fields, and the context then routes events to onServiceContext and
 * onResult. onServiceContext adds a new AccountAuthenticationPanel when the event targets a third
 * class loaded the same way. onResult sets a panel built from the descriptor when it is an
 * AccountAuthenticationServiceDescriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AccountAuthenticationHandler implements ResultEventHandler, ServiceEventHandler4 {

    private final EventContext context;

    static Class serviceEventClass;
    static Class authEventClass;
    static Class classEventType;
    /**
     * Class names built once at class initialization: index 0 is compared with event targets in
     * onServiceContext, and indexes 1 and 2 name the event classes bound in the constructor.
     */
    private static final String[] strings = new String[]{
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public AccountAuthenticationHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Each class is loaded only while its static field is still null and reused after that; a
        // missing class surfaces as the NoClassDefFoundError thrown by loadClass.
        this.context.bind(serviceEventClass == null ? serviceEventClass = loadClass(strings[1]) : serviceEventClass, this);
        this.context.bind(authEventClass == null ? authEventClass = loadClass(strings[2]) : authEventClass, this);
    }

    public void onServiceContext(ClassEvent event) {
        Class cls = event.getTargetClass();
        if((classEventType == null ? classEventType = loadClass(strings[0]) : classEventType).equals(cls)) {
            event.addHandler(new AccountAuthenticationPanel());
        }
    }

    public void onResult(ServiceEvent event) {
        ServiceDescriptor desc = event.getDescriptor();
        if (desc instanceof AccountAuthenticationServiceDescriptor) {
            event.setPanel(new AccountAuthenticationPanel((AccountAuthenticationServiceDescriptor) desc));
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked error that keeps the cause, so the
            // constructor and handlers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 119);
        return chars;
    }

    private static String decode(final char[] arr) {
        for(int i=0, len=arr.length;i<len;i++)
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 7 : i % 5 == 1 ? 36 : i % 5 == 2 ? 125 : i % 5 == 3 ? 20 : 119));
        return new String(arr).intern();
    }
}
