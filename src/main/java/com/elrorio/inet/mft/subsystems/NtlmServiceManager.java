/*
 * Handles NTLM authentication services on the server side. A service request becomes an
 * SmbLogonService built from an NtlmServiceDescriptor, and such a service can be turned back into
 * a descriptor. Descriptors are saved, deleted and loaded per Domain through ServiceStorage under
 * a fixed root path. The constructor validates its three arguments and binds this object to seven
 * event classes. dispose unbinds the same seven and then runs stopAll over the descriptors map.
 * Most handlers are synchronized on this and first compare the event's descriptor or service
 * against an exact class from the string table, returning quietly when it differs so other service
 * types are ignored.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.managedtransfer.Connectable;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FilteringAccountSource;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AuthServiceLister;
import com.elrorio.inet.mft.management.server.AuthenticationListener;
import com.elrorio.inet.mft.management.server.AuthenticationResultEvent;
import com.elrorio.inet.mft.management.server.DescriptorBindEvent;
import com.elrorio.inet.mft.management.server.ServiceDeleteHandler;
import com.elrorio.inet.mft.management.server.DomainServiceLoader;
import com.elrorio.inet.mft.management.server.PermissionListener;
import com.elrorio.inet.mft.management.server.ResourceRow;
import com.elrorio.inet.mft.management.server.ServiceDeleteEvent;
import com.elrorio.inet.mft.management.server.ServiceLoadHandler;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestHandler;
import com.elrorio.inet.mft.management.server.ServiceRequestHandler2;
import com.elrorio.inet.mft.management.server.ServiceRequestException;
import com.elrorio.inet.mft.management.server.ServiceStorage;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServerOptions;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceManager implements Disposable, ServiceRequestHandler, ServiceDeleteHandler, ServiceRequestHandler2, ResourceRow, ServiceLoadHandler, PermissionListener, AuthenticationListener
{

    public NtlmServiceManager(EventContext context, String root, DataFileFactory factory)
    {
        // All three arguments are checked before anything is bound. context and factory must be
        // non-null and root must pass Assert.isValidString. A failed check stops construction
        // before any event is bound.
        boolean flag = NtlmServiceDescriptor.controlFlag;
        Assert.notNull(context);
        eventContext = context;
        Assert.isValidString(root);
        rootPath = root;
        Assert.notNull(factory);
        dataFileFactory = factory;
        // Raw map; startAll and stopAll cast its values to Connectable, so only Connectable values
        // may be stored in it.
        descriptors = new HashMap();
        Logger.getLogger(strings[9]).log(Level.INFO, strings[10]);
        // Binding after every field is set means an event delivered immediately still sees
        // eventContext, rootPath and dataFileFactory ready.
        bindEvents();
        if(Event.controlFlag)
            NtlmServiceDescriptor.controlFlag = !flag;
    }

    public void dispose()
    {
        // Unbinding first stops new events from reaching this object before the connectables are
        // disconnected.
        unbindEvents();
        stopAll();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent event)
    {
        // matchesDescriptor calls getClass on the descriptor, so a null descriptor throws
        // NullPointerException here, outside the try. A subclass of the descriptor type does not
        // match either.
        if(!matchesDescriptor(event.getServiceDescriptor()))
            return;
        try
        {
            // The permission check runs before the service is built. A PermissionException sets a
            // ServerOptions failure. Any other Throwable, including a failed cast or a
            // NoClassDefFoundError from loadClass, is wrapped in ServerException.
            checkPermission(event, permissionCheckClass == null ? (permissionCheckClass = loadClass(strings[11])) : permissionCheckClass);
            NtlmServiceDescriptor descriptor = (NtlmServiceDescriptor)event.getServiceDescriptor();
            // toAccountTemplate turns an invalid template string into null, so the service is then
            // built with no account template.
            event.setResult(new SmbLogonService(event.getRequest(), descriptor.getHost(), descriptor.getWindowsDomain(), toAccountTemplate(descriptor.getAccountTemplate())));
        }
        catch(PermissionException pe)
        {
            event.setFailure(new ServerOptions());
        }
        catch(Throwable throwable)
        {
            event.setFailure(new ServerException(throwable));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent event)
    {
        if(!matchesEntity(event.getService()))
            return;
        SmbLogonService service = (SmbLogonService)event.getService();
        // Reverses onServiceRequest. The service's config is mapped back to a template string by
        // toAccountName, which gives null unless the config is a FilteringAccountSource.
        event.setDescriptor(new NtlmServiceDescriptor(service.getHost(), service.getUsername(), toAccountName(service.getConfig())));
    }

    public synchronized void handle(ServiceRequestEvent2 event)
    {
        if(!matchesDescriptor(event.getDescriptor()))
            return;
        try
        {
            Domain domain = event.getRequest();
            // Locks the Domain object while already holding this, so the store write is serialized
            // with any other code that locks the same domain. The lock order is this, then the
            // domain.
            synchronized(event.getRequest())
            {
                // create is true here so a store that does not exist yet is opened fresh. onDelete
                // and onLoad pass false.
                getStore(domain, true).saveServiceDescriptor(event.getDescriptor());
            }
            event.setHandled();
        }
        catch(Throwable throwable)
        {
            event.setError(new ServiceRequestException(throwable));
        }
    }

    public synchronized void onDelete(ServiceDeleteEvent event)
    {
        if(!matchesDescriptor(event.getDescriptor()))
            return;
        try
        {
            Domain domain = event.getRequest();
            synchronized(event.getRequest())
            {
                // setHandled is reached only if opening the store and the delete call both return
                // without throwing. Any failure goes to setError instead.
                getStore(domain, false).getServiceFile().delete();
            }
            event.setHandled();
        }
        catch(Throwable throwable)
        {
            event.setError(throwable);
        }
    }

    public synchronized void onLoad(DomainServiceLoader loader)
    {
        try
        {
            // Unlike the other handlers, this has no class check: the store is asked for every
            // domain, and a null result leaves the loader untouched.
            ServiceDescriptor descriptor = getStore(loader.getDomain(), false).loadServiceDescriptor();
            if(descriptor != null)
                loader.setDescriptor(descriptor);
        }
        catch(Throwable throwable)
        {
            // Errors are reported on the loader rather than propagated, the same as the other
            // handlers.
            loader.setError(throwable);
        }
    }

    public synchronized void checkPermission(DescriptorBindEvent event)
    {
        // Acts only when the descriptor's class is exactly the NTLM descriptor class. Other bind
        // events pass through unchanged.
        if(!(serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[0])) : serviceDescriptorClass).equals(event.getDescriptor().getClass()))
            return;
        // If the event finds a handler of the class at strings[8], the bind is denied with a
        // message made from that handler, a fixed text and the domain.
        BindableEventHandler handler = event.findHandler(restrictedEntityClass == null ? (restrictedEntityClass = loadClass(strings[8])) : restrictedEntityClass);
        if(handler != null)
            event.setDenied(new PermissionException((new StringBuffer()).append(handler).append(strings[12]).append(event.getDomain()).append("").toString()));
    }

    public void onRegisterRequest(AuthServiceLister lister)
    {
        // Registers the exact descriptor class that the matching checks use, so listers include
        // this service type.
        lister.addServiceClass(serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[0])) : serviceDescriptorClass);
    }

    private void bindEvents()
    {
        // Seven bindings; unbindEvents lists the same seven classes so that dispose removes all of
        // them.
        eventContext.bind(fileAccessClass == null ? (fileAccessClass = loadClass(strings[6])) : fileAccessClass, this);
        eventContext.bind(fileListClass == null ? (fileListClass = loadClass(strings[3])) : fileListClass, this);
        eventContext.bind(fileDeleteClass == null ? (fileDeleteClass = loadClass(strings[7])) : fileDeleteClass, this);
        eventContext.bind(fileWriteClass == null ? (fileWriteClass = loadClass(strings[2])) : fileWriteClass, this);
        eventContext.bind(fileReadClass == null ? (fileReadClass = loadClass(strings[5])) : fileReadClass, this);
        eventContext.bind(fileCreateClass == null ? (fileCreateClass = loadClass(strings[1])) : fileCreateClass, this);
        eventContext.bind(fileRenameClass == null ? (fileRenameClass = loadClass(strings[4])) : fileRenameClass, this);
    }

    private void unbindEvents()
    {
        eventContext.unbind(fileAccessClass == null ? (fileAccessClass = loadClass(strings[6])) : fileAccessClass, this);
        eventContext.unbind(fileListClass == null ? (fileListClass = loadClass(strings[3])) : fileListClass, this);
        eventContext.unbind(fileDeleteClass == null ? (fileDeleteClass = loadClass(strings[7])) : fileDeleteClass, this);
        eventContext.unbind(fileWriteClass == null ? (fileWriteClass = loadClass(strings[2])) : fileWriteClass, this);
        eventContext.unbind(fileReadClass == null ? (fileReadClass = loadClass(strings[5])) : fileReadClass, this);
        eventContext.unbind(fileCreateClass == null ? (fileCreateClass = loadClass(strings[1])) : fileCreateClass, this);
        eventContext.unbind(fileRenameClass == null ? (fileRenameClass = loadClass(strings[4])) : fileRenameClass, this);
    }

    private void startAll()
        throws Exception
    {
        boolean flag = NtlmServiceDescriptor.controlFlag;
        // HashMap gives no defined order, so the order in which services connect is unspecified.
        // An exception from connect ends the loop and propagates.
        for(Iterator it = descriptors.values().iterator(); it.hasNext();)
        {
            ((Connectable)it.next()).connect();
            if(flag)
                break;
        }
    }

    private void stopAll()
    {
        boolean flag = NtlmServiceDescriptor.controlFlag;
        // Values are cast to Connectable, so a value of any other type throws ClassCastException
        // here during dispose.
        for(Iterator it = descriptors.values().iterator(); it.hasNext();)
        {
            ((Connectable)it.next()).disconnect();
            if(flag)
                break;
        }
    }

    private boolean matchesDescriptor(ServiceDescriptor descriptor)
    {
        // Exact class equality: descriptors of any other class, including subclasses, are
        // rejected, and a null descriptor throws NullPointerException.
        return (serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[0])) : serviceDescriptorClass).equals(descriptor.getClass());
    }

    private boolean matchesEntity(BindableEventHandler handler)
    {
        // The same exact-class rule as matchesDescriptor, applied to the service object in
        // describeService.
        return (restrictedEntityClass == null ? (restrictedEntityClass = loadClass(strings[8])) : restrictedEntityClass).equals(handler.getClass());
    }

    private void checkPermission(ServiceRequestEvent event, Class handlerClass)
        throws PermissionException
    {
        // Only synchronous requests dispatch a DescriptorBindEvent. Asynchronous requests skip
        // this check, and a PermissionException raised through dispatch propagates to
        // onServiceRequest.
        if(event.isSynchronous())
            (new DescriptorBindEvent(eventContext, event.getRequest(), event.getServiceDescriptor(), handlerClass)).dispatch();
    }

    private Account2 toAccountTemplate(String template)
    {
        // A null or invalid template gives null. A valid string is wrapped in a new
        // FilteringAccountSource.
        return StringTools.isValidString(template) ? new FilteringAccountSource(template) : null;
    }

    private String toAccountName(Account2 account)
    {
        // Inverse of toAccountTemplate: a FilteringAccountSource yields its root string, and any
        // other Account2, or null, yields null.
        return (account instanceof FilteringAccountSource) ? ((FilteringAccountSource)account).getRoot() : null;
    }

    private ServiceStorage getStore(Domain domain, boolean create)
        throws IOException
    {
        // Every storage operation goes through here with the same root path and factory. Callers
        // differ only in whether a missing store is created.
        return ServiceStorage.open(eventContext, domain, rootPath, dataFileFactory, create);
    }

    private final EventContext eventContext;
    private final String rootPath;
    private final DataFileFactory dataFileFactory;
    /**
     * Starts empty. Its values must be Connectable because startAll and stopAll cast them.
     */
    private Map descriptors;
    /**
     * Static class caches shared by all instances; each is filled from the string table on first
     * use, and null means not yet resolved.
     */
    static Class permissionCheckClass;
    static Class serviceDescriptorClass;
    static Class restrictedEntityClass;
    static Class fileAccessClass;
    static Class fileListClass;
    static Class fileDeleteClass;
    static Class fileWriteClass;
    static Class fileReadClass;
    static Class fileCreateClass;
    static Class fileRenameClass;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * as cause. Inside handlers with a try block, this lands in their Throwable catch.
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
     * Thirteen entries, decoded once at class initialization. Callers index them 0 to 12, so their
     * order is fixed.
     */
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character array gets this extra XOR. All others are returned as given.
        if(ac.length == 1)
            ac[0] ^= 19;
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
            // The key cycles with the index modulo 5: index 12 gives 12 % 5 = 2, so the case 2
            // character is used.
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = '\020';
                break;

            case 1: // '\001'
                c1 = '\017';
                break;

            case 2: // '\002'
                c1 = 'H';
                break;

            case 3: // '\003'
                c1 = ' ';
                break;

            default:
                c1 = '\023';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
