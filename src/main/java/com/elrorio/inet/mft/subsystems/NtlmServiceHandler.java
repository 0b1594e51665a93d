/*
 * Supplies NTLM service configuration panels to the management client by listening on an
 * EventContext. The constructor logs an INFO message and binds this handler for two event classes.
 * dispose unbinds those same two classes, so a handler stops receiving events only after dispose.
 * onResult attaches an edit panel when a result event carries an NtlmServiceDescriptor.
 * onServiceContext adds a new panel without a descriptor when the event's target class equals a
 * class loaded by name. Class names and log text come from a static string table built at class
 * initialization.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.ClassEvent;
import com.elrorio.inet.mft.management.client.gui.ResultEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler4;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceHandler implements Disposable, ResultEventHandler, ServiceEventHandler4
{

    public NtlmServiceHandler(EventContext context)
    {
        // The context must be non-null. The check runs before any field is set or any binding is
        // made.
        Assert.notNull(context);
        eventContext = context;
        Logger.getLogger(strings[4]).log(Level.INFO, strings[3]);
        // Binding comes last so that any callback finds eventContext already assigned.
        bindEvents();
    }

    public void dispose()
    {
        unbindEvents();
    }

    public void onResult(ServiceEvent event)
    {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof is false for null, so an event without a descriptor leaves its panel unset.
        if(descriptor instanceof NtlmServiceDescriptor)
            event.setPanel(new NtlmServiceDescriptorPanel(eventContext, event.getName(), (NtlmServiceDescriptor)descriptor));
    }

    public void onServiceContext(ClassEvent event)
    {
        Class targetClass = event.getTargetClass();
        // The class is resolved on first use and cached in a static field. A missing class
        // surfaces here as NoClassDefFoundError from loadClass.
        if((ntlmDescriptorClass == null ? (ntlmDescriptorClass = loadClass(strings[2])) : ntlmDescriptorClass).equals(targetClass))
            event.addHandler(new NtlmServiceDescriptorPanel(eventContext, event.getName()));
    }

    private void bindEvents()
    {
        // bindEvents and unbindEvents use the same cached classes from strings[0] and strings[1],
        // so unbinding removes exactly the registrations made here.
        eventContext.bind(firstBindClass == null ? (firstBindClass = loadClass(strings[0])) : firstBindClass, this);
        eventContext.bind(secondBindClass == null ? (secondBindClass = loadClass(strings[1])) : secondBindClass, this);
    }

    private void unbindEvents()
    {
        eventContext.unbind(firstBindClass == null ? (firstBindClass = loadClass(strings[0])) : firstBindClass, this);
        eventContext.unbind(secondBindClass == null ? (secondBindClass = loadClass(strings[1])) : secondBindClass, this);
    }

    private final EventContext eventContext;
    /**
     * Static caches shared by all instances; null means the class has not been resolved yet.
     */
    static Class ntlmDescriptorClass;
    static Class firstBindClass;
    static Class secondBindClass;

    /**
     * Wraps the checked ClassNotFoundException as its cause in an unchecked NoClassDefFoundError,
     * so the conditional expressions that call this need no try block.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Five entries, decoded once at class initialization. Callers pick them by fixed index 0 to 4,
     * so their order must not change.
     */
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character array gets this extra XOR. Longer arrays pass through unchanged.
        if(ac.length == 1)
            ac[0] ^= 70;
        return ac;
    }

    // XOR-decodes a string constant with a five-character key
    private static String decodeString(char ac[])
    {
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac1[j];
            char c1;
            // The key character cycles with the index modulo 5, so positions 0, 5 and 10 all use
            // the case 0 character.
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = 's';
                break;

            case 1: // '\001'
                c1 = 'x';
                break;

            case 2: // '\002'
                c1 = 'H';
                break;

            case 3: // '\003'
                c1 = 'Q';
                break;

            default:
                c1 = 'F';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
