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

    public NtlmServiceManager(EventContext eventcontext, String s, DataFileFactory datafilefactory)
    {
        boolean flag = NtlmServiceDescriptor.controlFlag;
        Assert.notNull(eventcontext);
        eventContext = eventcontext;
        Assert.isValidString(s);
        rootPath = s;
        Assert.notNull(datafilefactory);
        dataFileFactory = datafilefactory;
        descriptors = new HashMap();
        Logger.getLogger(strings[9]).log(Level.INFO, strings[10]);
        bindEvents();
        if(Event.controlFlag)
            NtlmServiceDescriptor.controlFlag = !flag;
    }

    public void dispose()
    {
        unbindEvents();
        stopAll();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent servicerequestevent)
    {
        if(!matchesDescriptor(servicerequestevent.getServiceDescriptor()))
            return;
        try
        {
            checkPermission(servicerequestevent, permissionCheckClass == null ? (permissionCheckClass = loadClass(strings[11])) : permissionCheckClass);
            NtlmServiceDescriptor ntlmservicedescriptor = (NtlmServiceDescriptor)servicerequestevent.getServiceDescriptor();
            servicerequestevent.setResult(new SmbLogonService(servicerequestevent.getRequest(), ntlmservicedescriptor.getHost(), ntlmservicedescriptor.getWindowsDomain(), toAccountTemplate(ntlmservicedescriptor.getAccountTemplate())));
        }
        catch(PermissionException permissionexception)
        {
            servicerequestevent.setFailure(new ServerOptions());
        }
        catch(Throwable throwable)
        {
            servicerequestevent.setFailure(new ServerException(throwable));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent authenticationresultevent)
    {
        if(!matchesEntity(authenticationresultevent.getService()))
            return;
        SmbLogonService smblogonservice = (SmbLogonService)authenticationresultevent.getService();
        authenticationresultevent.setDescriptor(new NtlmServiceDescriptor(smblogonservice.getHost(), smblogonservice.getUsername(), toAccountName(smblogonservice.getConfig())));
    }

    public synchronized void handle(ServiceRequestEvent2 servicerequestevent2)
    {
        if(!matchesDescriptor(servicerequestevent2.getDescriptor()))
            return;
        try
        {
            Domain domain = servicerequestevent2.getRequest();
            synchronized(servicerequestevent2.getRequest())
            {
                getStore(domain, true).saveServiceDescriptor(servicerequestevent2.getDescriptor());
            }
            servicerequestevent2.setHandled();
        }
        catch(Throwable throwable)
        {
            servicerequestevent2.setError(new ServiceRequestException(throwable));
        }
    }

    public synchronized void onDelete(ServiceDeleteEvent servicedeleteevent)
    {
        if(!matchesDescriptor(servicedeleteevent.getDescriptor()))
            return;
        try
        {
            Domain domain = servicedeleteevent.getRequest();
            synchronized(servicedeleteevent.getRequest())
            {
                getStore(domain, false).getServiceFile().delete();
            }
            servicedeleteevent.setHandled();
        }
        catch(Throwable throwable)
        {
            servicedeleteevent.setError(throwable);
        }
    }

    public synchronized void onLoad(DomainServiceLoader domainserviceloader)
    {
        try
        {
            ServiceDescriptor servicedescriptor = getStore(domainserviceloader.getDomain(), false).loadServiceDescriptor();
            if(servicedescriptor != null)
                domainserviceloader.setDescriptor(servicedescriptor);
        }
        catch(Throwable throwable)
        {
            domainserviceloader.setError(throwable);
        }
    }

    public synchronized void checkPermission(DescriptorBindEvent descriptorbindevent)
    {
        if(!(serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[0])) : serviceDescriptorClass).equals(descriptorbindevent.getDescriptor().getClass()))
            return;
        BindableEventHandler bindableeventhandler = descriptorbindevent.findHandler(restrictedEntityClass == null ? (restrictedEntityClass = loadClass(strings[8])) : restrictedEntityClass);
        if(bindableeventhandler != null)
            descriptorbindevent.setDenied(new PermissionException((new StringBuffer()).append(bindableeventhandler).append(strings[12]).append(descriptorbindevent.getDomain()).append("").toString()));
    }

    public void onRegisterRequest(AuthServiceLister authservicelister)
    {
        authservicelister.addServiceClass(serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[0])) : serviceDescriptorClass);
    }

    private void bindEvents()
    {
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
        for(Iterator serviceentry = descriptors.values().iterator(); serviceentry.hasNext();)
        {
            ((Connectable)serviceentry.next()).connect();
            if(flag)
                break;
        }
    }

    private void stopAll()
    {
        boolean flag = NtlmServiceDescriptor.controlFlag;
        for(Iterator serviceentry = descriptors.values().iterator(); serviceentry.hasNext();)
        {
            ((Connectable)serviceentry.next()).disconnect();
            if(flag)
                break;
        }
    }

    private boolean matchesDescriptor(ServiceDescriptor servicedescriptor)
    {
        return (serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[0])) : serviceDescriptorClass).equals(servicedescriptor.getClass());
    }

    private boolean matchesEntity(BindableEventHandler bindableeventhandler)
    {
        return (restrictedEntityClass == null ? (restrictedEntityClass = loadClass(strings[8])) : restrictedEntityClass).equals(bindableeventhandler.getClass());
    }

    private void checkPermission(ServiceRequestEvent servicerequestevent, Class class1)
        throws PermissionException
    {
        if(servicerequestevent.isSynchronous())
            (new DescriptorBindEvent(eventContext, servicerequestevent.getRequest(), servicerequestevent.getServiceDescriptor(), class1)).dispatch();
    }

    private Account2 toAccountTemplate(String s)
    {
        return StringTools.isValidString(s) ? new FilteringAccountSource(s) : null;
    }

    private String toAccountName(Account2 account2)
    {
        return (account2 instanceof FilteringAccountSource) ? ((FilteringAccountSource)account2).getRoot() : null;
    }

    private ServiceStorage getStore(Domain domain, boolean flag)
        throws IOException
    {
        return ServiceStorage.open(eventContext, domain, rootPath, dataFileFactory, flag);
    }

    private final EventContext eventContext;
    private final String rootPath;
    private final DataFileFactory dataFileFactory;
    private Map descriptors;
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

    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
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
