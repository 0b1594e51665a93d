/*
 * Provides PAM authentication configuration panels to the management client by listening on an
 * EventContext. The constructor binds this handler for two event classes that are loaded by name
 * and cached. onResult wraps a PamAuthenticationServiceDescriptor from a result event in an edit
 * panel. onServiceContext adds a new panel without a descriptor when the event's target class
 * equals a third class from the string table.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.ClassEvent;
import com.elrorio.inet.mft.management.client.gui.ResultEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler4;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PamAuthenticationServiceHandler
    implements ResultEventHandler, ServiceEventHandler4
{

    public PamAuthenticationServiceHandler(EventContext context)
    {
        // The context must be non-null. It is assigned before binding so every callback sees it.
        Assert.notNull(context);
        eventContext = context;
        // Binds for the classes named at strings[2] and strings[1]. Each is cached in a static
        // field after its first load.
        eventContext.bind(panelRequestClass == null ? (panelRequestClass = loadClass(strings[2])) : panelRequestClass, this);
        eventContext.bind(descriptorEventClass == null ? (descriptorEventClass = loadClass(strings[1])) : descriptorEventClass, this);
    }

    public void onResult(ServiceEvent event)
    {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof is false for null or for other descriptor types, so those events keep
        // whatever panel they already had.
        if(descriptor instanceof PamAuthenticationServiceDescriptor)
            event.setPanel(new PamAuthenticationServicePanel(eventContext, event.getName(), (PamAuthenticationServiceDescriptor)descriptor));
    }

    public void onServiceContext(ClassEvent event)
    {
        Class targetClass = event.getTargetClass();
        // Exact equality on the target class, so a subclass of the named class gets no panel.
        if((panelForClass == null ? (panelForClass = loadClass(strings[0])) : panelForClass).equals(targetClass))
            event.addHandler(new PamAuthenticationServicePanel(eventContext, event.getName()));
    }

    private final EventContext eventContext;
    /**
     * Static caches shared across instances; null means the class has not been loaded yet.
     */
    static Class panelRequestClass;
    static Class descriptorEventClass;
    static Class panelForClass;

    /**
     * Wraps a ClassNotFoundException as the cause of an unchecked NoClassDefFoundError, so a
     * missing class fails construction or the callback that needs it.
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
     * Three entries decoded at class initialization. Callers index them 0 to 2.
     */
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character array gets this extra XOR.
        if(ac.length == 1)
            ac[0] ^= 5;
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
            // The key character is chosen by index modulo 5, so positions 1, 6 and 11 share the
            // case 1 character.
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = 'l';
                break;

            case 1: // '\001'
                c1 = 'P';
                break;

            case 2: // '\002'
                c1 = '$';
                break;

            case 3: // '\003'
                c1 = 'W';
                break;

            default:
                c1 = '\005';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
