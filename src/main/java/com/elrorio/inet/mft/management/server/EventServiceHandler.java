/*
 * Serves requests for one kind of service descriptor and answers the related describe,
 * bind-permission and listing events by comparing exact Class objects. The constructor binds the
 * handler to the event context. A matching service request is checked for permission and turned
 * into a TriggerRegistry. That registry can later be described back into a fresh
 * EventServiceDescriptor. Class references come from names in lookupStrings, which the static
 * block fills when the class is initialised, and are cached in static fields on first use.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.TriggerRegistry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class EventServiceHandler extends ServerHandlerBase implements EventServiceListerHandler
{

    // Class references are resolved lazily by name
    static Class eventClass;
    /**
     * Like eventClass, each of these stays null until its first lookup and then holds the loaded
     * class for all instances.
     */
    static Class serviceDescriptorClass;
    static Class serviceClass;
    private static final String lookupStrings[];

    private boolean matchesEventClass(BindableEventHandler handler)
    {
        // Uses equals on the runtime class, so a subclass of the cached class does not match.
        return (eventClass == null ? (eventClass = loadClass(lookupStrings[1])) : eventClass).equals(handler.getClass());
    }

    public EventServiceHandler(EventContext eventContext, String reducerClassName, DataFileFactory dataFileFactory)
    {
        super(eventContext, reducerClassName, dataFileFactory);
        // Runs after the superclass constructor, so eventContext is already set when the binding
        // is made.
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent serviceRequestEvent)
    {
        // Requests for any other descriptor class are ignored and get no result or failure, which
        // leaves them to other handlers.
        if(!isSupported(serviceRequestEvent.getServiceDescriptor()))
            return;
        try
        {
            // The permission check comes before the cast and the registry construction, so a
            // denied request builds nothing.
            checkPermission(serviceRequestEvent, eventClass == null ? (eventClass = loadClass(lookupStrings[1])) : eventClass);
            EventServiceDescriptor eventServiceDescriptor = (EventServiceDescriptor)serviceRequestEvent.getServiceDescriptor();
            TriggerRegistry triggerRegistry = new TriggerRegistry(serviceRequestEvent.getRequest(), eventServiceDescriptor);
            serviceRequestEvent.setResult(triggerRegistry);
        }
        catch(PermissionException pe)
        {
            // A denial is reported as a ServerOptions failure, while any other error is logged
            // with lookupStrings[3] and wrapped in a ServerException.
            serviceRequestEvent.setFailure(new ServerOptions());
        }
        catch(Throwable throwable)
        {
            logger2.log(Level.WARNING, lookupStrings[3], throwable);
            serviceRequestEvent.setFailure(new ServerException(throwable));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent authenticationResultEvent)
    {
        if(!matchesEventClass(authenticationResultEvent.getService()))
            return;
        // This cast depends on the exact-class match above; a service of another class returns
        // early and gets no descriptor.
        TriggerRegistry triggerRegistry = (TriggerRegistry)authenticationResultEvent.getService();
        EventServiceDescriptor eventServiceDescriptor = new EventServiceDescriptor();
        triggerRegistry.applyTriggers(eventServiceDescriptor);
        authenticationResultEvent.setDescriptor(eventServiceDescriptor);
    }

    public synchronized void checkPermission(DescriptorBindEvent descriptorBindEvent)
    {
        // Passes the descriptor class and the event class to denyIfMatched, and each is loaded on
        // first use.
        denyIfMatched(descriptorBindEvent, serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(lookupStrings[2])) : serviceDescriptorClass, eventClass == null ? (eventClass = loadClass(lookupStrings[1])) : eventClass);
    }

    public synchronized void configureMessage(EventServiceLister eventServiceLister)
    {
        eventServiceLister.addServiceClass(eventClass == null ? (eventClass = loadClass(lookupStrings[1])) : eventClass);
    }

    protected void initBindings()
    {
        super.initBindings();
        // Adds this handler's binding for the class named by lookupStrings[0] after the bindings
        // made by the superclass.
        eventContext.bind(serviceClass == null ? (serviceClass = loadClass(lookupStrings[0])) : serviceClass, this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor)
    {
        return (serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(lookupStrings[2])) : serviceDescriptorClass).equals(serviceDescriptor.getClass());
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
            // the original as its cause, so callers can use the expression inline.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only strings of exactly one character get this extra XOR; longer and empty strings pass
        // through unchanged.
        if(ac.length == 1)
            ac[0] ^= '\u0062';
        return ac;
    }

    private static String xorDecode(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
            ac[j] ^= j % 5 != 0 ? (j % 5 != 1 ? ((j % 5 != 2) ? (j % 5 != 3 ? '\u0062' : '$') : 'X') : 'k') : '9';

        String s = new String(ac);
        // Interning returns the canonical String instance for this content.
        return s.intern();
    }

    static 
    {
        // Filled during class initialisation, before any constructor or static lookup can read
        // these indices.
        lookupStrings = new String[4];
        lookupStrings[0] = xorDecode(toXorChars(""));
        lookupStrings[1] = xorDecode(toXorChars(""));
        lookupStrings[2] = xorDecode(toXorChars(""));
        lookupStrings[3] = xorDecode(toXorChars(""));
    }
}
